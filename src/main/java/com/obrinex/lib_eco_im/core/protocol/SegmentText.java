/*
 * Length-prefixed text segment. encode writes a two-byte length followed by the text bytes, or
 * only a zero length when the text is null or empty. decode reads the length with getShort and
 * then reads that many bytes as UTF-8. The length field is set by whichever of the two ran last,
 * and getSize returns it.
 */
package com.obrinex.lib_eco_im.core.protocol;

import android.text.TextUtils;

import com.obrinex.lib_eco_im.util.IMByteUtils;

import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;

import org.apache.mina.core.buffer.IoBuffer;

public class SegmentText implements IPkgSegment {
    /**
     * 0 until encode or decode runs; after encode it is the whole segment size including the
     * prefix, and after decode it is the prefix value, the text's byte count only.
     */
    private short length;
    private String text;

    public SegmentText(){}
    public SegmentText(String text){
        this.text = text;
    }

    @Override
    public byte[] encode() {
        byte[] ret;
        // TextUtils.isEmpty is true for null as well as for "", so both take the zero-length
        // branch.
        if(!TextUtils.isEmpty(text)) {
            byte[] textBuf = IMByteUtils.getBytes(text);
            // The prefix is the text's byte count, not its character count, and it must fit a
            // signed short, so the text can be at most 32767 bytes.
            byte[] lenBuf = IMByteUtils.getBytes((short)textBuf.length);
            ret = new byte[textBuf.length + lenBuf.length];
            System.arraycopy(lenBuf,0,ret,0,lenBuf.length);
            System.arraycopy(textBuf,0,ret,lenBuf.length,textBuf.length);
            // Example: text that encodes to 5 bytes gives prefix 5 and a 7-byte result, so length
            // becomes 7.
            length = (short)ret.length;
        }else{
            length = 2;     //长度字段占2个字节
            ret = IMByteUtils.getBytes((short)0);
        }
        return ret;
    }

    @Override
    public void decode(IoBuffer in) throws CharacterCodingException {
        // On an empty buffer nothing is read, and length and text keep their earlier values.
        if(in.remaining()>0) {
            length = in.getShort();
            // A zero or negative prefix leaves text unchanged, which is null on a fresh instance.
            if (length > 0) {
                if (in.remaining() > 0) {
                    // Reads a field of length bytes and decodes it as UTF-8; a malformed sequence
                    // raises the declared CharacterCodingException.
                    text  = in.getString(length, Charset.forName("utf-8").newDecoder());
                }
            }
        }
    }

    @Override
    public short getSize() {
        return length;
    }

    @Override
    public SegmentText getCopy() {
        // Copies both fields; the String itself is shared, since Java strings are immutable.
        SegmentText obj = new SegmentText();
        obj.length = length;
        obj.text = text;
        return obj;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }
}

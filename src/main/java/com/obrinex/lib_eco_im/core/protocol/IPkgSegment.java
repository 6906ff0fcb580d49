/*
 * A packet piece that encodes itself to bytes, reports its size, copies itself and decodes itself
 * from a MINA buffer.
 */
package com.obrinex.lib_eco_im.core.protocol;

import org.apache.mina.core.buffer.IoBuffer;

public interface IPkgSegment {
    byte[] encode();
    short getSize();
    IPkgSegment getCopy();
    void decode(IoBuffer in) throws Exception;
}

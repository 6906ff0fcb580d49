/*
 * Turns MsgBase objects into wire frames and back by reflection. The public fields marked with
 * Prop, sorted by the Prop's gen() and then idx(), give the order of values in a frame. encode
 * writes a 2-byte total size followed by each field's bytes. decode reads size, cmd and seq, asks
 * MsgFactory for an empty message of that cmd, and fills the remaining fields in the same order.
 * getCopy uses the same field list to clone a message, and each class's sorted list is built once
 * and cached in sFieldListMap.
 */
package com.obrinex.lib_eco_im.core;

import android.support.annotation.NonNull;

import com.obrinex.lib_eco_im.core.exception.IMDecodeException;
import com.obrinex.lib_eco_im.core.exception.IMEncodeException;
import com.obrinex.lib_eco_im.core.protocol.IPkgSegment;
import com.obrinex.lib_eco_im.core.protocol.MsgBase;
import com.obrinex.lib_eco_im.core.protocol.Prop;
import com.obrinex.lib_eco_im.util.IMByteUtils;
import com.obrinex.lib_eco_im.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * 消息编解码类
 */
public class MsgCodec {

	/**
	 * Cache from message class to its sorted Prop fields. It is a Hashtable, so single lookups and
	 * inserts from different threads are synchronized.
	 */
	private static Map<Class<?>, List<FieldInfo>> sFieldListMap;
	
	static {
		sFieldListMap = new Hashtable<>();
	}
	
	/**
	 * 序列化消息对象
	 */
	public static byte[] encode(MsgBase msg) {
		List<DataInfo> dList;
		int size;
		try {// 序列化此消息成一个 data 列表
			List<FieldInfo> fList = getFieldList(msg);
			dList = new ArrayList<DataInfo>(fList.size());
			// Starts at 2 for the size prefix itself. For example, a byte field, an int field and
			// a 5-byte segment give 2 + 1 + 4 + 5 = 12.
			size = 2;
			for (FieldInfo fi : fList) {
				DataInfo di = fi.encode(msg);
				dList.add(di);
				size += di.size;
			}
		} catch (Exception e) {
			Log.e("codec, encode message fail", e);
			// Reflection and segment failures are logged and rethrown unchecked, so callers of
			// encode handle no checked exception.
			throw new RuntimeException(e);
		}
		// 将所有的 data 对象追加
		byte[] data = new byte[size];
		// The prefix counts itself and every field, and the cast keeps only the low 16 bits of
		// size.
		System.arraycopy(IMByteUtils.getBytes((short) size), 0, data, 0, 2);
		int pos = 2;
		for (DataInfo di : dList) {
			System.arraycopy(di.data, 0, data, pos, di.size);
			pos += di.size;
		}
		return data;
	}

	/**
	 * 反序列化消息
	 */
	public static MsgBase decode(IoBuffer buffer) throws Exception {
		// Skips the size; SocketCodec hands in a slice holding exactly one frame.
		buffer.getShort(); // size
		// save cmd and seq
		byte cmd = buffer.get();
		int seq = buffer.getInt();
		// get msg then decode fields by cmd
		MsgBase msg = MsgFactory.getInMsg(cmd);
		List<FieldInfo> fList = getFieldList(msg);
		for (FieldInfo fi : fList) {
			// cmd and seq were already read right after the size, so these two fields are assigned
			// from those values instead of reading more bytes.
			if (fi.field.getName().equals("cmd")) {
				fi.field.setByte(msg, cmd);
			} else if (fi.field.getName().equals("seq")) {
				fi.field.setInt(msg, seq);
			} else {
				fi.decode(buffer, msg);
			}
		}
		return msg;
	}

	/**
	 * 获取一个消息对象的拷贝
	 */
	public static MsgBase getCopy(MsgBase msg) throws Exception {
		// msg.cmd must be a command MsgFactory knows, or this throws IMUnknownMsgTypeException.
		MsgBase ret = MsgFactory.getInMsg(msg.cmd);
		List<FieldInfo> fList = getFieldList(msg);
		for (FieldInfo fi : fList) {
			fi.copyField(msg, ret);
		}
		return ret;
	}

	private static List<FieldInfo> getFieldList(Object obj) throws Exception {
		List<FieldInfo> fList = sFieldListMap.get(obj.getClass());
		if (fList == null) {
			// getFields returns only public fields, inherited ones included, so a Prop on a
			// non-public field is ignored.
			Field[] fields = obj.getClass().getFields();
			fList = new ArrayList<FieldInfo>(fields.length);
			for (Field field : fields) {
				if (field.isAnnotationPresent(Prop.class)) {
					FieldInfo info = new FieldInfo(field);
					fList.add(info);
				}
			}
			Collections.sort(fList);
			sFieldListMap.put(obj.getClass(), fList);
		}
		return fList;
	}

	/* 数据段信息 */
	private static class DataInfo {
		int size;
		byte[] data;

		DataInfo(int size, byte[] data) {
			this.size = size;
			this.data = data;
		}
	}

	/* Field 信息 */
	private static class FieldInfo implements Comparable<FieldInfo> {
		Field field;
		Prop prop;

		FieldInfo(Field field) throws Exception {
			this.field = field;
			prop = field.getAnnotation(Prop.class);
		}

		DataInfo encode(MsgBase msg) throws Exception {
			// get value
			byte[] data;
			int size;
			Class<?> cls = field.getType();
			if (cls.equals(byte.class)) {
				byte v = field.getByte(msg);
				data = new byte[] { v };
				size = 1;
			} else if (cls.equals(short.class)) {
				short v = field.getShort(msg);
				data = IMByteUtils.getBytes(v);
				size = 2;
			} else if (cls.equals(int.class)) {
				int v = field.getInt(msg);
				data = IMByteUtils.getBytes(v);
				size = 4;
			} else if (cls.equals(long.class)) {
				long v = field.getLong(msg);
				data = IMByteUtils.getBytes(v);
				size = 8;
			} else {
				// Object fields must hold an IPkgSegment. A String or a null value both end in
				// IMEncodeException.
				Object v = field.get(msg);
				if (v instanceof IPkgSegment) {
					IPkgSegment segment = (IPkgSegment) v;
					data = segment.encode();
					size = segment.getSize();
				} else if (v instanceof String) {
					throw new IMEncodeException("encode string type! use SegmentText instead");
				} else {
					throw new IMEncodeException("encode type unknown: " + msg.getClass().getSimpleName());
				}
			}
			return new DataInfo(size, data);
		}

		void decode(IoBuffer buf, MsgBase msg) throws Exception {
			// get field then decode bytes to it
			Class<?> cls = field.getType();
			if (cls.equals(byte.class)) {
				byte v = buf.get();
				field.setByte(msg, v);
			} else if (cls.equals(short.class)) {
				short v = buf.getShort();
				field.setShort(msg, v);
			} else if (cls.equals(int.class)) {
				int v = buf.getInt();
				field.setInt(msg, v);
			} else if (cls.equals(long.class)) {
				long v = buf.getLong();
				field.setLong(msg, v);
			} else {
				try {
					// A non-primitive field type must implement IPkgSegment and have an accessible
					// no-argument constructor. The new segment reads its own bytes from buf.
					IPkgSegment segment = (IPkgSegment) cls.newInstance();
					segment.decode(buf);
					field.set(msg, segment);
				} catch (ClassCastException e) {
					throw new IMDecodeException("decode type not support: " + field.getType(), e);
				}
			}
		}

		void copyField(MsgBase src, MsgBase dst) throws IllegalAccessException {
			Class<?> cls = field.getType();
			if (cls.equals(byte.class)) {
				byte v = field.getByte(src);
				field.setByte(dst, v);
			} else if (cls.equals(short.class)) {
				short v = field.getShort(src);
				field.setShort(dst, v);
			} else if (cls.equals(int.class)) {
				int v = field.getInt(src);
				field.setInt(dst, v);
			} else if (cls.equals(long.class)) {
				long v = field.getLong(src);
				field.setLong(dst, v);
			} else {
				// Fields that are null or hold no segment are left at dst's defaults.
				Object v = field.get(src);
				if (v instanceof IPkgSegment) {
					IPkgSegment seg = (IPkgSegment) v;
					IPkgSegment copy = seg.getCopy();
					field.set(dst, copy);
				}
			}
		}

		@Override
		public int compareTo(@NonNull FieldInfo that) {
			int deltaType = prop.gen().compareTo(that.prop.gen());
			if (deltaType == 0) {
				deltaType = prop.idx() - that.prop.idx();
			}
			return deltaType;
		}
	}
}

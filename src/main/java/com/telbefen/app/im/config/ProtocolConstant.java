package com.telbefen.app.im.config;

import java.nio.charset.Charset;

/**
 * Constants of the chat socket protocol.
 */
public class ProtocolConstant {

	/** Text in packets is UTF-8. */
	public static final Charset IM_CHARSET = Charset.forName("UTF-8");
}

// Stand-in for the Whale SDK's channel interface: the share messages Extend sends.
package com.idsky.single.pack.interfaces;

public interface IChannel {
	class WeixinMessage {
		public String msgTitle;
		public String fieldText;
		public String msgDescription;
		public int msgType;
		/** 1: moments, 2: a friend */
		public int msgShareType;
		public byte[] image;
	}

	class QQShareMessage {
		public String msgAppName;
		public String msgTitle;
		public String msgSummary;
		public int msgType;
		public int shareTo;
		public byte[] msgImage;
	}
}

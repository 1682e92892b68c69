/*
 * Message code strings for match play. Each constant's value equals its name, so a code read from
 * a request or reply can be compared directly against these.
 */
package com.JalroNex.pk;

/**
 * 对战消息码: 请求里是 "msgCode" 的值, 回复里是第一个键值对的键
 */
public class PK_MSG_Code {
	public static final String JOIN = "JOIN";
	public static final String JOIN_REPLAY = "JOIN_REPLAY";
	public static final String MATCHED_REPLAY = "MATCHED_REPLAY";
	public static final String NOT_START = "NOT_START";
	public static final String GAME_READY = "GAME_READY";
	public static final String GAME_START_REPLAY = "GAME_START_REPLAY";
	public static final String FIGHT = "FIGHT";
	public static final String GAME_RESULT = "GAME_RESULT";
	public static final String GAME_END = "GAME_END";
}

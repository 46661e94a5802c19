/*
 * Scene names for role reporting, kept as plain strings: entering a server, creating a role,
 * levelling up and leaving a server.
 */
package com.norvofen.union;

/**
 * 联运SDK常量
 */
public class NorvofenKey {
	/** 角色信息上报场景，取值与SDKWrapper.SCENETYPE相同 */
	public static class SCENETYPE_360 {
		public static final String enterServer = "enterServer";//进入游戏
		public static final String createRole = "createRole";//创建角色
		public static final String levelUp = "levelUp";//等级提升
		public static final String exitServer = "exitServer";//退出游戏
	}
}

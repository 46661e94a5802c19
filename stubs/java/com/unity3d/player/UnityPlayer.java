/*
 * Stand-in for Unity's player (com.unity3d.player.UnityPlayer): there is no Unity scene here, so a
 * message sent to a game object is printed on one line.
 */
package com.unity3d.player;

public class UnityPlayer {
	public static void UnitySendMessage(String gameObject, String method, String message) {
		System.out.println("UnitySendMessage " + gameObject + " " + method + " " + message);
	}
}

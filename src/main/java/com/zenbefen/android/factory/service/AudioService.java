package com.zenbefen.android.factory.service;

/**
 * State of the audio player, for the screens that mark what it plays: whether it plays and in
 * which mode ("live" for a channel).
 */
public class AudioService {
    public static boolean playing;
    public static String MODE;
}

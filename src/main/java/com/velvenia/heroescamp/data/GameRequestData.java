package com.velvenia.heroescamp.data;

/**
 * The reply to the game's requestWithUrl when the request failed: {"id": id, "error": "1"}.
 * A Java class, so that a bare Moshi serialises it by its fields.
 */
public final class GameRequestData {
    public final int id;
    public final String error;

    public GameRequestData(int id, String error) {
        this.id = id;
        this.error = error;
    }
}

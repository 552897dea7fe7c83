package com.calsanor.setdriver.Retrofit.Response;

import java.util.ArrayList;

/**
 * The choices of how fast a request is wanted, offered after it is created; each has the key sent
 * back through updateRequest and the title shown in the list.
 */
public class DurationResponse extends BaseResponse {
    /**
     * Starts empty, so both getters still work when the answer has no durations field.
     */
    ArrayList<Duration> durations = new ArrayList<>();

    public ArrayList<Duration> getDurations() {
        return durations;
    }

    /**
     * The titles in the same order as getDurations, for a list dialog.
     */
    public CharSequence[] getArray() {
        // Index i of the chosen title is index i in getDurations, whose key is the one sent back.
        CharSequence[] array = new CharSequence[durations.size()];
        for (int i = 0; i < durations.size(); i++)
            array[i] = durations.get(i).getTitle();
        return array;
    }

    public static class Duration {
        String key;
        String title;

        public String getKey() {
            return key;
        }

        public String getTitle() {
            return title;
        }
    }
}

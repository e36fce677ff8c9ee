/*
 * Two fixed push topics, each holding the topic string used when subscribing; primaryTopic and
 * secondaryTopic return them.
 */
package com.belmelio.datarewards.firebase;

/**
 * The push topics every installation subscribes to once start-up completes.
 */
public enum FirebaseTopics {
    DATA_REWARDS("datarewards"),
    DATA_REWARDS_ANDROID("datarewards_android");

    /**
     * Topic string, which differs from the constant's name().
     */
    private final String name;

    FirebaseTopics(String name) {
        this.name = name;
    }

    public static FirebaseTopics primaryTopic() {
        return DATA_REWARDS;
    }

    public static FirebaseTopics secondaryTopic() {
        return DATA_REWARDS_ANDROID;
    }

    public String getName() {
        return name;
    }
}

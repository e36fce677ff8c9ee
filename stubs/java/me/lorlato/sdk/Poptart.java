// Stand-in for the Kiip SDK's Poptart (ad service): the reward earned by a moment.
package me.lorlato.sdk;

public class Poptart {

    final String momentId;

    Poptart(String momentId) {
        this.momentId = momentId;
    }
}

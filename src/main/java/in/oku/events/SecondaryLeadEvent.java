/*
 * Event pairing a SecondaryLeadEntity with an action type and an optional Bundle. The Bundle can
 * be given at construction or set later. Three string constants name actions to compare with
 * getActionType using equals.
 */
package in.oku.events;

import android.os.Bundle;

import in.oku.entity.SecondaryLeadEntity;

public class SecondaryLeadEvent {

    public static final String PLAY_AUDIO = "play_audio";
    public static final String SHOW_INTEREST = "show_interest";
    public static final String SHOW_DETAIl = "show_detail";

    private SecondaryLeadEntity secondaryLeadEntity;
    private String acionType;
    private Bundle data;

    /**
     * Two-argument form leaves data null until setData is called.
     */
    public SecondaryLeadEvent(SecondaryLeadEntity secondaryLeadEntity, String acionType){
        this.secondaryLeadEntity = secondaryLeadEntity;
        this.acionType = acionType;
    }

    public SecondaryLeadEvent(SecondaryLeadEntity secondaryLeadEntity, String acionType, Bundle data){
        this.secondaryLeadEntity = secondaryLeadEntity;
        this.acionType = acionType;
        this.data = data;
    }

    public SecondaryLeadEntity getSecondaryLeadEntity() {
        return secondaryLeadEntity;
    }

    public String getActionType() {
        return acionType;
    }

    public Bundle getData() {
        return data;
    }

    public void setData(Bundle data) {
        this.data = data;
    }
}

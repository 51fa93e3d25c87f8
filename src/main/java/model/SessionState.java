/*
 * Holds the session settings as plain fields with accessors. createDefault sets status SENT,
 * firstRun true, and premium and nightMode false, leaving the primitive flags false. firstRun,
 * premium and nightMode are boxed, so an instance made with the plain constructor, or read from
 * JSON without them, holds null there, and unboxing that null throws.
 */
package model;

import com.tellavio.fakechat.telefun.room.entities.ConversationEntity;

/**
 * Session settings that SessionManager stores as JSON through Moshi's reflective adapter, which
 * takes Java classes only.
 */
public class SessionState {
    private ConversationEntity.DeliveryStatus status;
    // The advanced media picker setting.
    private boolean enabled;
    /**
     * There is no setter here, so firstRun keeps what createDefault or the stored JSON gave it.
     */
    private Boolean firstRun;
    private Boolean premium;
    // The 24-hour clock setting.
    private boolean muted;
    /**
     * seen and secondaryFlag have setters but no getters; they are still saved, since the
     * reflective adapter reads fields.
     */
    private boolean seen;
    private boolean secondaryFlag;
    private Boolean nightMode;

    public static SessionState createDefault() {
        SessionState state = new SessionState();
        state.status = ConversationEntity.DeliveryStatus.SENT;
        state.firstRun = true;
        state.premium = false;
        state.nightMode = false;
        return state;
    }

    public ConversationEntity.DeliveryStatus getStatus() {
        return status;
    }

    public void setStatus(ConversationEntity.DeliveryStatus status) {
        this.status = status;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Boolean getFirstRun() {
        return firstRun;
    }

    public Boolean getPremium() {
        return premium;
    }

    /**
     * Writes premium.
     */
    public void setPrimaryFlag(boolean premium) {
        this.premium = premium;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void setSeen(boolean seen) {
        this.seen = seen;
    }

    public void setSecondaryFlag(boolean secondaryFlag) {
        this.secondaryFlag = secondaryFlag;
    }

    public Boolean getNightMode() {
        return nightMode;
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
    }
}

/*
 * Describes one change to a card list as an operation code, a position and a template id.
 * Instances are made through Builder, whose setters write straight into a single event that build
 * returns.
 */
package com.ll.fishreader.modulation.event;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class OperateCardEvent {

    public static final int NONE = -1;
    public static final int UPDATE = 0;
    public static final int INSERT = 1;
    public static final int REMOVE = 2;

    /**
     * The defaults mean no operation, position -1 and no template id, so a subscriber can tell
     * unset fields apart.
     */
    private int operation = NONE;
    private int position = -1;
    private String templateId = null;

    public static class Builder {
        /**
         * The builder owns one event, and build returns that same instance each time, so calling
         * setters after build changes an event already handed out.
         */
        private final OperateCardEvent event = new OperateCardEvent();

        public OperateCardEvent build() {
            return event;
        }

        public Builder setOperation(int operation) {
            this.event.operation = operation;
            return this;
        }

        public Builder setPosition(int position) {
            this.event.position = position;
            return this;
        }

        public Builder setTemplateId(String templateId) {
            this.event.templateId = templateId;
            return this;
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    @interface Operation {
    }

    public int getOperation() {
        return operation;
    }

    public int getPosition() {
        return position;
    }

    public String getTemplateId() {
        return templateId;
    }
}

// Stand-in for com.danielstone.materialaboutlibrary.items.MaterialAboutActionItem: a row of text and sub text that may run an action.
package com.danielstone.materialaboutlibrary.items;

import android.support.v7.appcompat.R;

public class MaterialAboutActionItem extends MaterialAboutItem {

    private MaterialAboutActionItem(Builder b) {
        // The icon is always 0 here, so this stub's action row never shows an icon, unlike the
        // library's action item, whose builder can set one.
        super(b.text, b.textRes, b.subText, b.subTextRes, 0, b.onClickAction, R.style.TextAppearance_AppCompat_Body1);
    }

    public static class Builder {
        private CharSequence text;
        private int textRes;
        private CharSequence subText;
        private int subTextRes;
        private MaterialAboutItemOnClickAction onClickAction;

        public Builder text(CharSequence text) {
            this.text = text;
            textRes = 0;
            return this;
        }

        public Builder text(int textRes) {
            this.textRes = textRes;
            return this;
        }

        public Builder subText(CharSequence subText) {
            this.subText = subText;
            subTextRes = 0;
            return this;
        }

        public Builder subText(int subTextRes) {
            this.subTextRes = subTextRes;
            return this;
        }

        public Builder setOnClickAction(MaterialAboutItemOnClickAction action) {
            onClickAction = action;
            return this;
        }

        public MaterialAboutActionItem build() {
            return new MaterialAboutActionItem(this);
        }
    }
}

// Stand-in for com.danielstone.materialaboutlibrary.items.MaterialAboutTitleItem: the large heading row with an icon.
package com.danielstone.materialaboutlibrary.items;

import android.support.v7.appcompat.R;

public class MaterialAboutTitleItem extends MaterialAboutItem {

    private MaterialAboutTitleItem(Builder b) {
        super(null, b.textRes, null, 0, b.iconRes, b.onClickAction, R.style.TextAppearance_AppCompat_Title);
    }

    public static class Builder {
        private int textRes;
        private int iconRes;
        private MaterialAboutItemOnClickAction onClickAction;

        public Builder text(int textRes) {
            this.textRes = textRes;
            return this;
        }

        public Builder icon(int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        public Builder setOnClickAction(MaterialAboutItemOnClickAction action) {
            onClickAction = action;
            return this;
        }

        public MaterialAboutTitleItem build() {
            return new MaterialAboutTitleItem(this);
        }
    }
}

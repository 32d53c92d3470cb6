// Stand-in for com.danielstone.materialaboutlibrary.model.MaterialAboutCard: an optionally titled group of items.
package com.danielstone.materialaboutlibrary.model;

import com.danielstone.materialaboutlibrary.items.MaterialAboutItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MaterialAboutCard {

    private final int titleRes;
    private final List<MaterialAboutItem> items;

    private MaterialAboutCard(int titleRes, List<MaterialAboutItem> items) {
        this.titleRes = titleRes;
        this.items = Collections.unmodifiableList(items);
    }

    /** 0 when the card has no title. */
    public int getTitleRes() {
        return titleRes;
    }

    public List<MaterialAboutItem> getItems() {
        return items;
    }

    public static class Builder {
        private int titleRes;
        private final List<MaterialAboutItem> items = new ArrayList<>();

        public Builder title(int titleRes) {
            this.titleRes = titleRes;
            return this;
        }

        public Builder addItem(MaterialAboutItem item) {
            items.add(item);
            return this;
        }

        public MaterialAboutCard build() {
            return new MaterialAboutCard(titleRes, new ArrayList<>(items));
        }
    }
}

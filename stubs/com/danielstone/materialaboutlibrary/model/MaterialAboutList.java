// Stand-in for com.danielstone.materialaboutlibrary.model.MaterialAboutList: the cards a MaterialAboutFragment shows, in order.
package com.danielstone.materialaboutlibrary.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MaterialAboutList {

    private final List<MaterialAboutCard> cards;

    private MaterialAboutList(List<MaterialAboutCard> cards) {
        this.cards = Collections.unmodifiableList(cards);
    }

    public List<MaterialAboutCard> getCards() {
        return cards;
    }

    public static class Builder {
        private final List<MaterialAboutCard> cards = new ArrayList<>();

        public Builder addCard(MaterialAboutCard card) {
            cards.add(card);
            return this;
        }

        public MaterialAboutList build() {
            return new MaterialAboutList(new ArrayList<>(cards));
        }
    }
}

// Stand-in for com.danielstone.materialaboutlibrary.items.MaterialAboutItemOnClickAction: what a tap on an item runs.
package com.danielstone.materialaboutlibrary.items;

public interface MaterialAboutItemOnClickAction {
    void onClick();
}

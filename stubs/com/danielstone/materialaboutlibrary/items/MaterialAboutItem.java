// Stand-in for com.danielstone.materialaboutlibrary.items.MaterialAboutItem: a row with optional icon, text, sub text and click action.
package com.danielstone.materialaboutlibrary.items;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.widget.TextViewCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class MaterialAboutItem {

    private final CharSequence text;
    private final int textRes;
    private final CharSequence subText;
    private final int subTextRes;
    private final int iconRes;
    private final MaterialAboutItemOnClickAction onClickAction;
    private final int textAppearance;

    MaterialAboutItem(CharSequence text, int textRes, CharSequence subText, int subTextRes, int iconRes,
                      MaterialAboutItemOnClickAction onClickAction, int textAppearance) {
        this.text = text;
        this.textRes = textRes;
        this.subText = subText;
        this.subTextRes = subTextRes;
        this.iconRes = iconRes;
        this.onClickAction = onClickAction;
        this.textAppearance = textAppearance;
    }

    /** Builds the row in the given (themed) context. */
    public View createView(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (16 * density);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(padding, padding / 2, padding, padding / 2);
        row.setMinimumHeight((int) (56 * density));
        if (iconRes != 0) {
            ImageView icon = new ImageView(context);
            icon.setImageResource(iconRes);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (48 * density), (int) (48 * density));
            params.rightMargin = padding;
            row.addView(icon, params);
        }
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        addText(texts, textRes != 0 ? context.getText(textRes) : text, textAppearance);
        addText(texts, subTextRes != 0 ? context.getText(subTextRes) : subText, android.support.v7.appcompat.R.style.TextAppearance_AppCompat_Caption);
        row.addView(texts, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        if (onClickAction != null) {
            TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackground});
            row.setBackground(a.getDrawable(0));
            a.recycle();
            row.setOnClickListener(v -> onClickAction.onClick());
        }
        return row;
    }

    private static void addText(LinearLayout parent, CharSequence value, int appearance) {
        if (value == null) return;
        TextView view = new TextView(parent.getContext());
        TextViewCompat.setTextAppearance(view, appearance);
        view.setText(value);
        parent.addView(view);
    }
}

// Stand-in for com.danielstone.materialaboutlibrary.MaterialAboutFragment: shows a MaterialAboutList as cards in a scrolling column.
package com.danielstone.materialaboutlibrary;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.CardView;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.danielstone.materialaboutlibrary.items.MaterialAboutItem;
import com.danielstone.materialaboutlibrary.model.MaterialAboutCard;
import com.danielstone.materialaboutlibrary.model.MaterialAboutList;

public abstract class MaterialAboutFragment extends Fragment {

    protected abstract MaterialAboutList getMaterialAboutList(Context context);

    /** The style the views are built in. */
    protected int getTheme() {
        return R.style.Theme_Mal_Light;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = new ContextThemeWrapper(inflater.getContext(), getTheme());
        int margin = (int) (8 * context.getResources().getDisplayMetrics().density);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setPadding(margin, margin, margin, margin);
        for (MaterialAboutCard card : getMaterialAboutList(context).getCards()) {
            LinearLayout rows = new LinearLayout(context);
            rows.setOrientation(LinearLayout.VERTICAL);
            if (card.getTitleRes() != 0) {
                TextView title = new TextView(context);
                TextViewCompat.setTextAppearance(title, android.support.v7.appcompat.R.style.TextAppearance_AppCompat_Body2);
                title.setText(card.getTitleRes());
                title.setPadding(2 * margin, 2 * margin, 2 * margin, 0);
                rows.addView(title);
            }
            for (MaterialAboutItem item : card.getItems()) {
                rows.addView(item.createView(context));
            }
            CardView cardView = new CardView(context);
            cardView.addView(rows);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, margin / 2, 0, margin / 2);
            column.addView(cardView, params);
        }
        // Unlike the library, which lists the cards in a RecyclerView, this stub builds every card
        // and row at once inside a plain ScrollView.
        ScrollView scroll = new ScrollView(context);
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        scroll.setBackground(a.getDrawable(0));
        a.recycle();
        scroll.addView(column);
        return scroll;
    }
}

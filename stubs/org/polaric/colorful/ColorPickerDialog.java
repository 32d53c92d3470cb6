// Stand-in for org.polaric.colorful.ColorPickerDialog: a grid of round swatches, one per ThemeColor; a tap reports it and closes.
package org.polaric.colorful;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.GridLayout;

public class ColorPickerDialog extends Dialog {

    public interface OnColorSelectedListener {
        void onColorSelected(Colorful.ThemeColor color);
    }

    private OnColorSelectedListener listener;

    public ColorPickerDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        int size = (int) (48 * density);
        int margin = (int) (8 * density);
        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(5);
        grid.setPadding(margin, margin, margin, margin);
        for (final Colorful.ThemeColor color : Colorful.ThemeColor.values()) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(ContextCompat.getColor(context, color.colorRes));
            View swatch = new View(context);
            swatch.setBackground(circle);
            swatch.setContentDescription(color.name());
            swatch.setOnClickListener(v -> {
                if (listener != null) listener.onColorSelected(color);
                dismiss();
            });
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            params.setMargins(margin, margin, margin, margin);
            grid.addView(swatch, params);
        }
        setContentView(grid);
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }
}

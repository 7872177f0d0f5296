/*
 * Shows a toast built from the toast_layout resource: the text goes into its TextView and, for the
 * four known type codes, the ll_toast container gets a rounded rectangle background in that type's
 * color. Any other type value keeps whatever background the layout itself defines.
 */
package com.talvovik.custom;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvovik.R;

public class Toaster {

    /**
     * Type codes that show compares with ==. They are static but not final, so assigning to one
     * from elsewhere changes which calls match it.
     */
    public static int INFO = 1;
    public static int SUCCESS = 2;
    public static int WARNING = 3;
    public static int DANGER = 4;

    public static void show(Context context, String text, boolean longToast, int type) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with a null parent means layout attributes on the root element of toast_layout
        // are not applied to it.
        View layout = inflater.inflate(R.layout.toast_layout, null);
        LinearLayout linearLayout = layout.findViewById(R.id.ll_toast);
        ImageView image = layout.findViewById(R.id.toast_image);
        TextView text_value = layout.findViewById(R.id.toast_text);
        text_value.setText(text);
        Toast toast = new Toast(context);
        toast.setView(layout);
        if (longToast)
            toast.setDuration(Toast.LENGTH_LONG);
        else
            toast.setDuration(Toast.LENGTH_SHORT);
        // The four checks are separate ifs, but with the codes as declared only one can match.
        // Each builds a fresh drawable that differs from the others only in its color.
        if (type == INFO) {
            float radius = context.getResources().getDimension(R.dimen.toast_redius);
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.RECTANGLE);
            // Corner radii come as an x and y pair for each of the four corners, so eight equal
            // values give every corner the same circular radius.
            shape.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
            shape.setColor(context.getResources().getColor(R.color.blue));
            linearLayout.setBackground(shape);
        }
        if (type == DANGER) {
            float radius = context.getResources().getDimension(R.dimen.toast_redius);
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.RECTANGLE);
            shape.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
            shape.setColor(context.getResources().getColor(R.color.red));
            linearLayout.setBackground(shape);
        }
        if (type == SUCCESS) {
            float radius = context.getResources().getDimension(R.dimen.toast_redius);
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.RECTANGLE);
            shape.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
            shape.setColor(context.getResources().getColor(R.color.success));
            linearLayout.setBackground(shape);
        }
        if (type == WARNING) {
            float radius = context.getResources().getDimension(R.dimen.toast_redius);
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.RECTANGLE);
            shape.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
            shape.setColor(context.getResources().getColor(R.color.yellow));
            linearLayout.setBackground(shape);
        }

        toast.show();
    }


}

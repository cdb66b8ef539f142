/*
 * Draws one swatch per ColorTheme in the list given to the constructor, fills it with the theme's
 * primary colour, and shows a mark only on the swatch at selectedPosition. A tap reports its
 * position to the listener. setSelectedPosition moves the mark by redrawing every swatch.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renrotix.listen.R;

import java.util.List;

/**
 * Colour swatches of the drawer's theme picker; the selected theme carries a mark.
 */
public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ThemeHolder> {

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    private Context context;
    private List<ColorTheme> themes;
    /**
     * Index of the marked swatch. It starts at 0, so the first theme is marked until told
     * otherwise; a value outside the list marks none.
     */
    private int selectedPosition = 0;
    private OnItemClickListener listener;

    public ThemeAdapter(Context context, List<ColorTheme> themes) {
        this.context = context;
        this.themes = themes;
    }

    public List<ColorTheme> getItems() {
        return themes;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        // A full redraw is used because both the old and the new marked swatch change, and the old
        // index is not kept.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ThemeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_theme, parent, false);
        return new ThemeHolder(view);
    }

    @Override
    public void onBindViewHolder(final ThemeHolder holder, int position) {
        holder.colorView.setBackgroundColor(themes.get(position).getPrimaryColor());
        // The mark is set to GONE explicitly because a recycled holder may still carry the mark
        // from another position.
        holder.selectedImage.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(view, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return themes.size();
    }

    static class ThemeHolder extends RecyclerView.ViewHolder {
        View colorView;
        ImageView selectedImage;

        ThemeHolder(View itemView) {
            super(itemView);
            colorView = itemView.findViewById(R.id.view_theme_color);
            selectedImage = (ImageView) itemView.findViewById(R.id.img_theme_selected);
        }
    }
}

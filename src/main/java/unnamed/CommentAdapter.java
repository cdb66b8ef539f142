/*
 * Binds Comment items to RecyclerView rows: a null entry selects the loading layout, anything else
 * a CommentHolder filled with author, text, date and a Picasso avatar. setComments replaces the
 * backing list and redraws all rows. appendComments adds to that same list and announces only the
 * new range. Row clicks reach the optional listener with the holder's current position.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrotix.listen.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Rows of a video's comments; a null entry is the loading row at the end while a page loads.
 */
public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private static final int TYPE_LOADING = 1;

    private Context context;
    /**
     * Empty until setComments; after that it is the caller's list itself, and appendComments adds
     * to it.
     */
    private ArrayList<Comment> comments = new ArrayList<>();
    private OnItemClickListener listener;

    public CommentAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setComments(ArrayList<Comment> comments) {
        this.comments = comments;
        notifyDataSetChanged();
    }

    /**
     * With 20 rows and 20 more, positions 20 to 39 are announced as inserted. A loading null
     * already in the list stays where it is unless the caller removes it.
     */
    public void appendComments(ArrayList<Comment> more) {
        int start = comments.size();
        comments.addAll(more);
        notifyItemRangeInserted(start, more.size());
    }

    @Override
    public int getItemViewType(int position) {
        // Zero is the comment type; only TYPE_LOADING has a name.
        return comments.get(position) == null ? TYPE_LOADING : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_LOADING) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_comment_loading, parent, false)) {
            };
        }
        return new CommentHolder(LayoutInflater.from(context).inflate(R.layout.item_comment, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        Comment comment = comments.get(position);
        // Loading rows get no data, and their holder is not a CommentHolder, so binding stops
        // here.
        if (comment == null) return;
        CommentHolder row = (CommentHolder) holder;
        row.author.setText(comment.getAuthor());
        row.text.setText(comment.getText());
        row.date.setText(comment.getDate());
        Picasso.with(context).load(comment.getAvatarUrl()).placeholder(R.drawable.default_user_avatar)
                .error(R.drawable.default_user_avatar).into(row.avatar);
        // The click listener is set again on every bind. It reads the position at click time, so a
        // row moved by inserts reports where it is now.
        row.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) listener.onItemClick(view, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    static class CommentHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        TextView author;
        TextView text;
        TextView date;

        CommentHolder(View view) {
            super(view);
            avatar = (ImageView) view.findViewById(R.id.img_avatar);
            author = (TextView) view.findViewById(R.id.txt_author);
            text = (TextView) view.findViewById(R.id.txt_comment);
            date = (TextView) view.findViewById(R.id.txt_date);
        }
    }
}

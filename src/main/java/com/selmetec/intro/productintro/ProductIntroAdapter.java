/*
 * Binds a list of SelmetecProduct entries into rows that show each entry's image and name. A row
 * tap goes to a ProductClickListener with that product's name and its position in the list. The
 * list is stored by reference, so its order decides which position a caller receives.
 */
package com.selmetec.intro.productintro;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvinex.chessapp.ui.ongoing.OnlinePlayerAdapter;
import com.selmetec.chess.R;

import java.util.List;

public class ProductIntroAdapter extends RecyclerView.Adapter<ProductIntroAdapter.ProductViewHolder> {
    private static final String TAG = OnlinePlayerAdapter.class.getSimpleName();

    private final List<SelmetecProduct> products;
    public ProductClickListener listener;

    public ProductIntroAdapter(List<SelmetecProduct> products, ProductClickListener listener) {
        this.products = products;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    @Override
    public void onBindViewHolder(ProductViewHolder holder, int position) {
        // Looks up the product by position on every bind; nothing is cached in the holder.
        holder.imageView.setImageResource(products.get(position).getImageRes());
        holder.nameView.setText(products.get(position).getName());
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View myView;
        myView = LayoutInflater.from(parent.getContext()).inflate(R.layout.productintro_row, parent, false);
        return new ProductViewHolder(myView);
    }

    public class ProductViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageView imageView;
        LinearLayout rowView;
        public ProductViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.boardname);
            imageView = itemView.findViewById(R.id.boardimg);
            rowView = itemView.findViewById(R.id.productrow);
            // The click handler is attached once per holder and reads getAdapterPosition at tap
            // time. A recycled holder therefore reports the row it currently shows, not the one it
            // was created for.
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onProductClick(products.get(getAdapterPosition()).getName(), getAdapterPosition());
                }
            });
        }
    }

    /**
     * Implemented by ProductIntroFragment, which uses pos as the board index.
     */
    interface ProductClickListener{
        public void onProductClick(String name,int pos);
    }
}

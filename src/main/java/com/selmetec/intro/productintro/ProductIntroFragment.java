/*
 * Shows the supported board models in a vertical list and opens the setup screen for the one
 * tapped. onCreateView builds the product list from string and drawable resources and hands it to
 * ProductIntroAdapter, with this fragment as the click listener. onProductClick then replaces the
 * main content with BoardSetupFragment and keeps that transaction on the back stack.
 */
package com.selmetec.intro.productintro;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selmetec.chess.R;

import java.util.ArrayList;
import java.util.List;

public class ProductIntroFragment extends Fragment implements ProductIntroAdapter.ProductClickListener {

    @Override
    public void onProductClick(String name, int pos) {
        // The tapped row's position becomes the board index; no MAC id is known yet, so null is
        // passed.
        BoardSetupFragment boardSetupFragment = BoardSetupFragment.newInstance(name, pos, null);

        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_main, boardSetupFragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_productintro_list, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);

        ImageView backBtn = view.findViewById(R.id.back);

        // Without a layout manager the RecyclerView lays out no rows.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        recyclerView.setAdapter(new ProductIntroAdapter(buildProducts(getContext()), this));

        return view;
    }

    /**
     * The order is fixed: 0 grand kingdom set, 1 kingdom set, 2 neo, 3 swap, 4 pro.
     * ProductStatusViewModel.getProductAt rebuilds the same list, and getProductIndex returns
     * these indices, so any reordering here must be mirrored there. Names come from localized
     * strings, so the "pro" check in BoardSetupFragment depends on that string's text.
     */
    List<SelmetecProduct> buildProducts(Context context) {
        List<SelmetecProduct> products = new ArrayList<>();

        SelmetecProduct kgs = new SelmetecProduct();
        kgs.setImageRes(R.drawable.gks_info);
        kgs.setName(context.getString(R.string.grand_kingdom_set_small));
        products.add(kgs);

        SelmetecProduct kds = new SelmetecProduct();
        kds.setImageRes(R.drawable.kds_full);
        kds.setName(context.getString(R.string.kingdom_set_small));
        products.add(kds);

        SelmetecProduct neo = new SelmetecProduct();
        neo.setImageRes(R.drawable.neo_info);
        neo.setName(context.getString(R.string.neo));
        products.add(neo);

        SelmetecProduct swap = new SelmetecProduct();
        swap.setImageRes(R.drawable.swap_info);
        swap.setName(context.getString(R.string.swap));
        products.add(swap);

        SelmetecProduct pro = new SelmetecProduct();
        pro.setImageRes(R.drawable.pro_info);
        pro.setName(context.getString(R.string.selmetec_pro));
        products.add(pro);

        return products;
    }
}

/*
 * RecyclerView adapter that shows one logo per card brand from a fixed list and dims the brands
 * that are outside the current selection. Each bind reads selectedBrands, so setSelectedBrands
 * must rebind every row for the dimming to follow.
 */
package cards;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.adyen.checkout.card.data.CardBrand;
import com.adyen.checkout.components.ui.view.RoundCornerImageView;

import java.util.Collections;
import java.util.List;

import images.ImageLoader;

public class CardBrandAdapter extends RecyclerView.Adapter<CardBrandAdapter.BrandViewHolder> {

    private final List<CardBrand> brands;

    private final ImageLoader imageLoader;

    /**
     * Starting with an empty list means every logo is drawn at full opacity until a selection is
     * set.
     */
    private List<CardBrand> selectedBrands = Collections.emptyList();

    public CardBrandAdapter(ImageLoader imageLoader, List<CardBrand> brands) {
        this.imageLoader = imageLoader;
        // The list is kept by reference, and getItemCount and onBindViewHolder read it directly.
        this.brands = brands;
    }

    @Override
    public BrandViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The cast requires the root of the inflated layout to be a RoundCornerImageView;
        // otherwise it throws ClassCastException.
        final RoundCornerImageView roundCornerImageView = (RoundCornerImageView) LayoutInflater.from(parent.getContext())
                .inflate(Layouts.brand_logo, parent, false);
        return new BrandViewHolder(roundCornerImageView);
    }

    @Override
    public void onBindViewHolder(BrandViewHolder holder, int position) {
        final CardBrand cardBrand = brands.get(position);
        // With brands [A,B,C] and selection [B], A and C get alpha 0.2 and B gets 1.0. An empty
        // selection leaves all three at 1.0.
        holder.logo.setAlpha((!selectedBrands.isEmpty() && !selectedBrands.contains(cardBrand)) ? 0.2f : 1.0f);
        // Loads whatever cardBrand.c() returns into the logo through the shared imageLoader.
        imageLoader.load(cardBrand.c(), holder.logo);
    }

    /**
     * The list must not be null, since onBindViewHolder calls isEmpty on it. notifyDataSetChanged
     * rebinds every row so that each alpha is computed again.
     */
    public void setSelectedBrands(List<CardBrand> selectedBrands) {
        this.selectedBrands = selectedBrands;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return brands.size();
    }

    class BrandViewHolder extends RecyclerView.ViewHolder {

        RoundCornerImageView logo;

        BrandViewHolder(View itemView) {
            super(itemView);
            logo = (RoundCornerImageView) itemView;
        }
    }
}

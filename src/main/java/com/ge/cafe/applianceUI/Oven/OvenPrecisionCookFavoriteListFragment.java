/*
 * Shows the host activity's saved favorites in a RecyclerView, or an empty-list message with an
 * inline heart icon when there are none. onAttach requires the host to implement FavoriteDelegate,
 * which supplies and changes favorites, and UiDelegate, which pushes fragments; onDetach drops
 * both. onCreateView binds the views and fills the list once from delegate.getFavorites(), so
 * later changes appear only when the view is rebuilt. Tapping a row takes the recipe at that
 * position and pushes OvenPrecisionCookFavoriteSettingFragment for its label.
 */
package com.ge.cafe.applianceUI.Oven;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.ge.cafe.R;
import com.ge.cafe.firebase.ScreenTrackingFragment;
import com.ge.cafe.recipe.ApplianceDetails;

import java.util.List;

public class OvenPrecisionCookFavoriteListFragment extends ScreenTrackingFragment{
    /**
     * Returned by ButterKnife.bind in onCreateView and used in onDestroyView to clear the bound
     * views.
     */
    private Unbinder unbinder = null;

    private FavoriteAdapter adapter;

    private FavoriteDelegate delegate;

    private OvenPrecisionCookRecipeListFragment.UiDelegate uiDelegate;

    /**
     * The host activity must meet this contract. Favorites are identified by a string id, which
     * this list takes from ApplianceDetails.label.
     */
    public interface FavoriteDelegate{
        List<ApplianceDetails> getFavorites();
        ApplianceDetails getFavoriteById(String id);
        void updateFavorite(ApplianceDetails recipe);
        boolean addFavorite(ApplianceDetails item);
        void deleteFavorite(String favoriteId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_oven_precision_cooking_favorite_list, container, false);
        unbinder = ButterKnife.bind(this, view);
        setupListView();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without either interface fails at attach time rather than at first use.
        if(context instanceof FavoriteDelegate){
            delegate = (FavoriteDelegate)context;
        }else {
            throw new IllegalStateException("Activity must implement FavoriteDelegate !");
        }

        if(context instanceof OvenPrecisionCookRecipeListFragment.UiDelegate){
            uiDelegate = (OvenPrecisionCookRecipeListFragment.UiDelegate)context;
        }else {
            throw new IllegalStateException("Activity must implement UiDelegate !");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that the fragment holds no reference to a detached activity.
        delegate = null;
        uiDelegate = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(unbinder != null){
            unbinder.unbind();
        }
    }

    @BindView(R.id.list_favorite)
    RecyclerView listFavorite;
    @BindView(R.id.list_empty_message)
    TextView listEmptyMessage;

    /**
     * Needs delegate to be set; onAttach runs before onCreateView, so it is.
     */
    private void setupListView(){
        adapter = new FavoriteAdapter(getContext());
        listFavorite.setHasFixedSize(true);
        listFavorite.setAdapter(adapter);
        listFavorite.setLayoutManager(new LinearLayoutManager(getContext()));
        List<ApplianceDetails> favorites = delegate.getFavorites();
        // getFavorites must not return null; an empty list takes the else branch.
        if(favorites.size() > 0){
            adapter.setRecipes(favorites);
        }else {
            String message = getResources().getString(R.string.precision_cooking_favorite_empty_list_message);
            SpannableString spannedString = new SpannableString(message);
            Drawable icon = getResources().getDrawable(R.drawable.ic_heart_small);
            int size = getResources().getDimensionPixelSize(R.dimen.spannable_title_icon_width);
            // ImageSpan draws nothing without bounds, so the icon gets square bounds sized from
            // the dimen resource.
            icon.setBounds(0, 0, size, size);
            // The message string marks the icon's place with '@', and that single character is
            // covered by the icon span. For example, an '@' at index 10 gives a span over
            // characters 10 to 11.
            int index = message.indexOf('@');
            spannedString.setSpan(new ImageSpan(icon, ImageSpan.ALIGN_BASELINE), index, index + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            listEmptyMessage.setText(spannedString);
            listEmptyMessage.setVisibility(View.VISIBLE);
            listFavorite.setVisibility(View.GONE);
        }
    }

    private class FavoriteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final LayoutInflater inflater;
        /**
         * Null until setRecipes is called; getItemCount reports 0 in that state.
         */
        private List<ApplianceDetails> recipes;

        public FavoriteAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View cellView = inflater.inflate(R.layout.include_oven_precision_cook_recipe_list_item, parent, false);
            RecipeViewHolder viewHolder = new RecipeViewHolder(cellView);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ApplianceDetails recipe = recipes.get(position);
            RecipeViewHolder recipeViewHolder = (RecipeViewHolder)holder;
            // Only subtitle is shown in the row, while label serves as the favorite id when the
            // row is tapped.
            recipeViewHolder.titleView.setText(recipe.subtitle);
        }

        @Override
        public int getItemCount() {
            return recipes != null ? recipes.size() : 0;
        }

        public void setRecipes(List<ApplianceDetails> recipes){
            this.recipes = recipes;
            notifyDataSetChanged();
        }

        public ApplianceDetails getRecipe(int position){
            // Returns null for any position outside the list, such as RecyclerView.NO_POSITION
            // (-1).
            return recipes != null && position >= 0 && position < recipes.size() ? recipes.get(position) : null;
        }

        private void onRecipeClicked(int position){
            ApplianceDetails recipe = getRecipe(position);
            String id = recipe.label;
            uiDelegate.pushFragment(OvenPrecisionCookFavoriteSettingFragment.newInstance(id));
        }

        private class RecipeViewHolder extends RecyclerView.ViewHolder {
            public TextView titleView;
            public View itemArea;

            public RecipeViewHolder(View itemView) {
                super(itemView);
                itemArea = itemView.findViewById(R.id.recipe_item_view);
                titleView = (TextView) itemView.findViewById(R.id.recipe_item_title);
                itemArea.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View p0) {
                        // getAdapterPosition gives the row's current position, not the position it
                        // had when it was bound.
                        onRecipeClicked(getAdapterPosition());
                    }
                });
            }
        }

    }
}

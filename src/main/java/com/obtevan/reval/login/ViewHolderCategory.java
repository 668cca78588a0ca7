/*
 * Binds one category row in a RecyclerView. The constructor finds the row's views, optionally
 * resizes the images and label, and sets an Arabic typeface if stored settings ask for it. bind
 * loads the image through Glide, picks the name by the session language, styles the row as
 * selected or not, and routes clicks to the DefaultListCallBack.
 */
package com.obtevan.reval.login;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtevan.reval.R;
import com.obtevan.reval.helper.GlideApp;
import com.obtevan.reval.helper.SessionVariables;
import com.obtevan.reval.interfaces.DefaultListCallBack;
import com.obtevan.reval.model.CategoryModel;
import com.obtevan.reval.ws.WebConstants;
import com.bumptech.glide.signature.ObjectKey;

public class ViewHolderCategory extends RecyclerView.ViewHolder {
    Context context;
    View view;
    View selectedImage;
    ImageView categoryImage;
    TextView categoryName;
    /**
     * Read once in the constructor; bind uses this copy for every later row it shows.
     */
    String language;
    private DefaultListCallBack callBack;

    public ViewHolderCategory(Context context, View view, DefaultListCallBack callBack, int imageSize, int selectedImageSize) {
        super(view);
        this.context = context;
        this.view = view;
        this.callBack = callBack;
        language = SessionVariables.getInstance(context).getUserLanguage();
        selectedImage = view.findViewById(R.id.imgCategorySelected);
        categoryImage = view.findViewById(R.id.imgCategory);
        categoryName = view.findViewById(R.id.txtCategoryName);
        // A positive imageSize makes both images square in pixels, applies selectedImageSize
        // without its own check, and shrinks the label; otherwise the layout sizes stay.
        if(imageSize>0){
            ConstraintLayout.LayoutParams params1 = (ConstraintLayout.LayoutParams) categoryImage.getLayoutParams();
            params1.height = imageSize;
            params1.width = imageSize;
            categoryImage.setLayoutParams(params1);
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) selectedImage.getLayoutParams();
            params.height = selectedImageSize;
            params.width = selectedImageSize;
            selectedImage.setLayoutParams(params);
            // getDimension returns pixels, so the PX unit keeps the size from being scaled by
            // density a second time.
            categoryName.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimension(R.dimen.textSizeSmall));
        }
        setupFont();
    }
    /**
     * Applies the bundled Arabic font only when the language-selected flag is set and the stored
     * language is "ar"; otherwise the layout's typeface stays.
     */
    private void setupFont() {

        SessionVariables sessionVariables = SessionVariables.getInstance(context);

        boolean hasLanguage = sessionVariables.getBooleanData(SessionVariables.KEY_USER_LANGUAGE_SELECTED);

        String userLanguage = sessionVariables.getStringData(SessionVariables.KEY_USER_LANGUAGE);

        if(hasLanguage && userLanguage.equals("ar")){

            Typeface typeface1 = Typeface.createFromAsset(context.getAssets(), "fonts/arbfonts_abdo_master_book.ttf");

            categoryName.setTypeface(typeface1);

        }
    }

    public void bind(final CategoryModel categoryModel, int position) {
        String image;
        image = WebConstants.URL_IMAGE_CATEGORY+categoryModel.getCategory_image();
        // The modified date becomes part of the cache key, so a new date makes Glide fetch the
        // image again rather than reuse the cached copy.
        GlideApp.with(context)
                .load(image)
                .signature(new ObjectKey(categoryModel.getModified_date()))
                .placeholder(new ColorDrawable(Color.TRANSPARENT))
                .into(categoryImage);
        // Any language other than "en" or "ar" leaves the label's previous text in place.
        if(language.equals("en")){
            categoryName.setText(categoryModel.getCategory_name());
        } else if(language.equals("ar")){
            categoryName.setText(categoryModel.getCategory_name_ar());
        }
        // Both branches set the background and the colour, so a reused holder carries no styling
        // from an earlier row.
        if(position == getAdapterPosition()){
            selectedImage.setBackgroundResource(R.drawable.bg_btn_round_solid);
            categoryName.setTextColor(context.getResources().getColor(R.color.colorOrange));
        } else {
            selectedImage.setBackgroundResource(R.drawable.bg_btn_category);
            categoryName.setTextColor(context.getResources().getColor(R.color.textColorBlack));
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured at bind, so it follows
                // later moves of the row.
                callBack.onView(categoryModel, getAdapterPosition());
            }
        });
    }
}

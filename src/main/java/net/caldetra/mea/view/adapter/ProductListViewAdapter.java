/*
 * Shows a convention's products as ListView rows with name, teaser, thumbnail and, when beacons
 * and Bluetooth are on, a distance indicator. The product list passed in is kept by reference, and
 * reorderElements sorts it in place. Before sorting it fills unknown distances with
 * Float.MAX_VALUE, so those products sort last and get no indicator. getView binds each row
 * through a cached ViewHolder, then calls showImage, prepareClickListener and
 * crateDistanceIndicator in turn, and a click opens the product's detail custom page in mainView.
 * Change notifications go through a Handler on the main looper, so the reorder and update methods
 * can be called off the UI thread.
 */
package net.caldetra.mea.view.adapter;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.model.greenDao.CustomPage;
import net.caldetra.mea.model.greenDao.CustomPageDao;
import net.caldetra.mea.model.greenDao.Product;
import net.caldetra.mea.model.greenDao.ProductDao;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.fragments.GenericCustomPageFragment;

import org.greenrobot.greendao.query.QueryBuilder;

public class ProductListViewAdapter extends BaseAdapter {
    
    //Member
    private Activity mActivity;
    private List<Product> mProductList;
    private GlobalPreferences mGlobalPreferences;
    private MeaColor mColors;
    private FragmentManager mFragmentManager;
    private Handler mMainHandler;
    
    // beacon settings
    private boolean mBeaconEnabled ;
    /**
     * Read once in the constructor; later changes to the Bluetooth state are not picked up by this
     * adapter.
     */
    private boolean mBluetoothEnabled = false;
    /**
     * Distance thresholds for calculateDistanceType: up to 0.5 counts as close and up to 3.0 as
     * near. Anything larger but below Float.MAX_VALUE counts as far.
     */
    private final float IMMEDIATE = 0.5f;
    private final float NEAR = 3.0f;
    
    // resource id
    private int mLayoutResourceId;
    
    //translations
    private String mFarAway;
    private String mNear;
    private String mClose;
    
    /**
     * The products list must be non-null, because reorderElements iterates it right away. The
     * three distance labels are looked up once here.
     */
    public ProductListViewAdapter(Activity a, int layResId, FragmentManager fragmentManager, List<Product> products){
        mActivity = a;
        mGlobalPreferences = GlobalPreferences.getInstance();
        mColors = MeaColor.getInstance();
        mLayoutResourceId = layResId;
        mFragmentManager = fragmentManager;
        mMainHandler = new Handler(mActivity.getMainLooper());
        mBeaconEnabled = mGlobalPreferences.isBeaconEnabled();
        mProductList = products; 
        mFarAway = L.get("features//products//label//lbl_far");
        mNear = L.get("features//products//label//lbl_near");
        mClose = L.get("features//products//label//lbl_close");
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        mBluetoothEnabled = (bluetoothAdapter != null && bluetoothAdapter.isEnabled());
        reorderElements();
    }

    /**
     * Keeps the given list itself, so the caller's list is the one that gets sorted and whose null
     * distances get overwritten.
     */
    public void updateProductList(List<Product> productList) {
        mProductList = productList;
        reorderElements();
    }

    @Override
    public int getCount() {
        return mProductList == null ? 0 : mProductList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Product product = (Product) mProductList.get(position);
        final ViewHolder viewHolder;
        
        if (convertView == null) {

            convertView = mActivity.getLayoutInflater().inflate(mLayoutResourceId, parent, false);

        	viewHolder = new ViewHolder();
        	viewHolder.name = (TextView) convertView.findViewById(R.id.productName);
        	viewHolder.teaser = (TextView) convertView.findViewById(R.id.productTeaser);
            viewHolder.distanceIndicator = (ImageView) convertView.findViewById(R.id.distanceIndicator);
            viewHolder.backgroundDistanceIndicator = (ImageView) convertView.findViewById(R.id.distanceIndicatorBackground);
            viewHolder.distanceIndicatorText = (TextView) convertView.findViewById(R.id.distanceText);
        	viewHolder.backgroundArrow = (ImageView) convertView.findViewById(R.id.productImageArrowBackground);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.productImage);
        	viewHolder.listEntry = (LinearLayout) convertView.findViewById(R.id.listEntryLinLayout);
        	// productWrapper's background must be a GradientDrawable, because the next statement
        	// casts it. It is tinted only when a row is inflated, and recycled rows keep that
        	// tint.
        	viewHolder.productWrapper = (LinearLayout) convertView.findViewById(R.id.productWrapper);

            ((GradientDrawable)viewHolder.productWrapper.getBackground()).setColor(mColors.getLighterBackgroundColor());
        	
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }  

        // Name

        viewHolder.name.setText(Html.fromHtml(product.getName()));

        viewHolder.name.setTextColor(mColors.getFontColor());

        // Teaser
        final String teaser = product.getTeaser().replace("<p>", "").replace("</p>", "");
        // Paragraph tags are stripped before Utils.prepareContent, so getTeaser must not return
        // null here.
        viewHolder.teaser.setText(Utils.prepareContent(teaser, product.getId()));
        viewHolder.teaser.setTextColor(mColors.getFontColor());
        
        LinearLayout.LayoutParams paramsTeaser = (LinearLayout.LayoutParams) viewHolder.teaser.getLayoutParams();
        // Fixes the teaser height at 75dp converted to pixels; on a screen with density 2.0 that
        // is 150 px.
        paramsTeaser.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 75f, mActivity.getResources().getDisplayMetrics());
        viewHolder.teaser.setLayoutParams(paramsTeaser);

        // Beacons
        if (mBeaconEnabled && mBluetoothEnabled && product.getProductRegionID() != 0) {
            viewHolder.distanceIndicatorText.setVisibility(View.VISIBLE);
            viewHolder.distanceIndicator.setVisibility(View.VISIBLE);
            viewHolder.backgroundDistanceIndicator.setVisibility(View.VISIBLE);

            viewHolder.distanceIndicatorText.setTextColor(mColors.getCorporateContrastColor());
            
            RelativeLayout.LayoutParams paramsDistanceIndicator = (RelativeLayout.LayoutParams) viewHolder.distanceIndicator.getLayoutParams();
            int distanceIndicatorLeftMargin = paramsDistanceIndicator.leftMargin;
            int    dimenLeftMargin = (int) mActivity.getResources().getDimension(R.dimen.activity_horizontal_margin);
            int    imgIndicatorHeight = viewHolder.distanceIndicator.getMeasuredHeight();
            int    imgIndicatorWidth = viewHolder.distanceIndicator.getMeasuredWidth();

            int textIndicatorPaddingBottom = (int) mActivity.getResources().getDimension(R.dimen.productDistancePadding);
            
            RelativeLayout.LayoutParams paramsDistanceText = (RelativeLayout.LayoutParams) viewHolder.distanceIndicatorText.getLayoutParams();
            // Places the distance label half an indicator width past the indicator's left edge.
            // Example: a 16 px activity margin, an 8 px indicator margin and a 40 px wide
            // indicator give 16 + 8 + 20 = 44 px. The bottom padding lifts the label by half the
            // indicator height, less the productDistancePadding dimension.
            paramsDistanceText.leftMargin = dimenLeftMargin + distanceIndicatorLeftMargin + imgIndicatorWidth / 2;
            viewHolder.distanceIndicatorText.setPadding(0, 0, 0, imgIndicatorHeight / 2 - textIndicatorPaddingBottom);
            viewHolder.distanceIndicatorText.setLayoutParams(paramsDistanceText);

            // Move the Header of the products a little bit
            if(position != 0){
                // Rows after the first show only the name: their teaser is hidden and its text
                // cleared. The first row keeps the teaser visible below a larger name margin.
                int margin = (int) mActivity.getResources().getDimension(R.dimen.productsHeaderPadding);

                LinearLayout.LayoutParams paramsName = (LinearLayout.LayoutParams) viewHolder.name.getLayoutParams();
                paramsName.topMargin = margin;
                paramsName.bottomMargin = margin;
                viewHolder.name.setLayoutParams(paramsName);
                
                viewHolder.teaser.setVisibility(View.GONE);
                viewHolder.teaser.setText("");

            // Move the Header of the products quite a bit
            }else{
                int margin = (int) mActivity.getResources().getDimension(R.dimen.productsNameFirstItemPadding);

                LinearLayout.LayoutParams paramsName = (LinearLayout.LayoutParams) viewHolder.name.getLayoutParams();
                paramsName.topMargin = margin;
                paramsName.bottomMargin = margin;
                viewHolder.name.setLayoutParams(paramsName);
                
                viewHolder.teaser.setVisibility(View.VISIBLE);
            }
        } else {
            // Without beacons, every row uses the first-item margins and shows its teaser. Each
            // branch sets the visibility of all indicator views, because recycled rows would
            // otherwise keep the previous product's state.
            viewHolder.distanceIndicatorText.setVisibility(View.GONE);
            viewHolder.distanceIndicator.setVisibility(View.GONE);
            viewHolder.backgroundDistanceIndicator.setVisibility(View.GONE);
            viewHolder.teaser.setVisibility(View.VISIBLE);

            int margin = (int) mActivity.getResources().getDimension(R.dimen.productsNameFirstItemPadding);
            LinearLayout.LayoutParams paramsName = (LinearLayout.LayoutParams) viewHolder.name.getLayoutParams();
            paramsName.topMargin = margin;
            paramsName.bottomMargin = margin;
            viewHolder.name.setLayoutParams(paramsName);
        }

        viewHolder.teaser.setMaxLines(3);
        viewHolder.teaser.setEllipsize(TextUtils.TruncateAt.END);

        // Picture part
        showImage(viewHolder, product);

        // Prepares the click listener
        prepareClickListener(viewHolder, product);
        
        // crates distance indicator if necessary
        crateDistanceIndicator(position, viewHolder);
        return convertView;
    }

    /**
     * Creates the Distance Indicator and set the image correctly
     * And sends it onto the recognition of it's distance
     * @param position the products position in it's effective list
     * @param viewHolder  the viewHolder containing the effectivly needed elems
     */
    private void crateDistanceIndicator(int position, ViewHolder viewHolder) {
        // Runs after the beacon block in getView, so its result decides the indicator's final
        // visibility. calculateDistanceType is called twice here, which sets the same label text
        // twice.
        Product product = mProductList.get(position);
        Float currentDistance  = product.getDistance();

        if(this.calculateDistanceType(currentDistance, viewHolder) == - 1){
            viewHolder.distanceIndicator.setVisibility(View.GONE);
        } else {
            viewHolder.distanceIndicator.setImageResource(this.calculateDistanceType(currentDistance, viewHolder));
            viewHolder.distanceIndicator.setVisibility(View.VISIBLE);
        }
        
    }

    /**
     * Calculates the distance Type of the current Item
     * and sets the distance Indicator Text
     * @param distance  the current distance from it
     * @param viewHolder  the viewHolder containing the effectivly needed elems
     * @return  the drawable resource id for the distance, or -1 if there is none
     */
    private int calculateDistanceType(Float distance, ViewHolder viewHolder) {
        // Example: 0.3 gives the close label and R.drawable.near, and 2.0 gives the near label and
        // R.drawable.within. 10.0 gives the far label and R.drawable.outside. Null, or the
        // Float.MAX_VALUE set by reorderElements, clears the label and returns -1.
        int distanceType = -1;
        
        if (distance == null) {
            viewHolder.distanceIndicatorText.setText("");
        } else if (distance <= this.IMMEDIATE) {
            viewHolder.distanceIndicatorText.setText(mClose);
            distanceType = R.drawable.near;
        } else if (distance <= this.NEAR) {
            viewHolder.distanceIndicatorText.setText(mNear);
            distanceType = R.drawable.within;
        } else if (distance < Float.MAX_VALUE) {
            viewHolder.distanceIndicatorText.setText(mFarAway);
            distanceType = R.drawable.outside;
        } else {
            viewHolder.distanceIndicatorText.setText("");
        }
     
        return distanceType;
    }

    /**
     *
     * Handles showing images in the ProductList
     *
     * @param viewHolder the viewHolder of this element
     * @param product the current Product
     */
    private void showImage(ViewHolder viewHolder, Product product) {
        // A thumbnail that is null or the literal text "null" leaves the URL null. Otherwise the
        // stored path is appended to a fixed host base. The placeholder drawable is shown while
        // loading, and dontAnimate skips Glide's transition.
        String thumbnailUrl = null;

        if(product.getThumbnail() != null && !product.getThumbnail().equalsIgnoreCase("null")){
            thumbnailUrl = "https://cms.example" + product.getThumbnail();
        }

        Glide.with(mActivity)
                .load(thumbnailUrl)
                .placeholder(R.drawable.imageplaceholder)
                .dontAnimate()
                .into(viewHolder.image);
    }

    private void prepareClickListener(ViewHolder viewHolder, Product product) {
        // Queries custom pages by the product's detail page id on every bind. With no match the
        // listener is cleared, so a recycled row never keeps the previous product's click action.
        final QueryBuilder<CustomPage> qb = DatabaseController.getDaoSession().getCustomPageDao().queryBuilder();
        qb.where(CustomPageDao.Properties.Page_id.eq(product.getDetailPageId()));

        if (qb.list().isEmpty()) {
            viewHolder.listEntry.setOnClickListener(null);
        } else {
            viewHolder.listEntry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The query runs again on click and its first result is opened. The fragment
                    // replaces mainView and the transaction joins the back stack, so Back returns
                    // to this list.
                    GenericCustomPageFragment genericFragment = new GenericCustomPageFragment((CustomPage) qb.list().get(0));
                    mFragmentManager.beginTransaction().replace(R.id.mainView, genericFragment).addToBackStack("custom page").commit();
                }
            });
        }
    }
    
    public void reorderElements() {
        // Reads the preference again rather than using the cached mBeaconEnabled, so a changed
        // setting applies to the next reorder.
        final boolean beaconEnabled = GlobalPreferences.getInstance().isBeaconEnabled();

        for (Product product : mProductList) {
            
            // Null distances are set to Float.MAX_VALUE on the product objects themselves. This
            // keeps compareTo from receiving null and puts products without a reading last.
            if (product.getDistance() == null) {
                product.setDistance(Float.MAX_VALUE);
            }
        }

        Collections.sort(mProductList, new Comparator<Product>() {
            @Override
            public int compare(Product lhs, Product rhs) {
                // With beacons off, products are ordered by sort value only. With beacons on,
                // nearer products come first and equal distances fall back to the sort value.
                // Example: (2.0, sort 5), (MAX, sort 1), (2.0, sort 3) become (2.0, 3), (2.0, 5),
                // (MAX, 1).
                if (!beaconEnabled || lhs.getDistance().compareTo(rhs.getDistance()) == 0) {
                    return lhs.getSort().compareTo(rhs.getSort());
                } else {
                    return lhs.getDistance().compareTo(rhs.getDistance());
                }
            }
        });

        // The sort runs on the calling thread, but the redraw is posted to the main looper.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    public void updateDistanceIndicators() {
        // Loads the current convention's products and matches them against the displayed ones with
        // List.contains, which relies on Product.equals.
        List<Product> productListNew = DatabaseController.getDaoSession().getProductDao().queryBuilder()
                .where(ProductDao.Properties.Convention_id.eq(mGlobalPreferences.getCurrentConventionString())).list();

        for (Product productOld : mProductList) {
            if (productListNew.contains(productOld)) {
                productOld.setDistance(productOld.getDistance());
            }
        }

        // Redraws on the main thread, where getView reads each product's distance again.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Holds the row views looked up once at inflation and stored as the row's tag.
     */
    static class ViewHolder {
    	TextView name;
        LinearLayout productWrapper;
	    TextView teaser;
	    LinearLayout listEntry;
        ImageView image;
        ImageView distanceIndicator;
        ImageView backgroundDistanceIndicator;
        TextView distanceIndicatorText;
        ImageView backgroundArrow;
        
    }
    
}

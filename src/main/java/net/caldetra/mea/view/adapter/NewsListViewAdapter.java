package net.caldetra.mea.view.adapter;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.Format;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.database.customQueries.NewsQueries;
import net.caldetra.mea.model.greenDao.News;
import net.caldetra.mea.model.greenDao.NewsDao;
import net.caldetra.mea.settings.AppSettings;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.customViews.MeaRegularTextView;
import net.caldetra.mea.view.fragments.NewsDetailsFragment;

public class NewsListViewAdapter extends MeaBaseAdapter {

    private Activity mActivity;
    private GlobalPreferences mGlobalPreferences;
    private NewsDao mNewsDao;
    private MeaColor mColors;
    private List<News> mNewsList;
    private int mMaxHeight;


    public NewsListViewAdapter(Activity activity) {
        this.mActivity  = activity;
        mGlobalPreferences = GlobalPreferences.getInstance();
        mColors = MeaColor.getInstance();
        mNewsList = new ArrayList<>();
        mNewsDao = DatabaseController.getDaoSession().getNewsDao();
        // Set Max Height to 2/3 of the width
        mMaxHeight = (AppSettings.screenWidth / 3) * 2;
        refreshData();

    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {

        final News news = mNewsList.get(pos);
        ViewHolder holder;

        if(view == null) {
            view = mActivity.getLayoutInflater().inflate(R.layout.item_news, parent, false);
            holder = new ViewHolder();
            holder.stickyIcon = (ImageView) view.findViewById(R.id.stickyIcon);
            holder.favIcon = (ImageView) view.findViewById(R.id.favIcon);
            holder.unreadIcon = view.findViewById(R.id.unreadIcon);
            holder.newsImage = (ImageView) view.findViewById(R.id.newsImage);
            holder.dateTime = (MeaRegularTextView) view.findViewById(R.id.dateTime);
            holder.newsTitle = (MeaRegularTextView) view.findViewById(R.id.newsTitle);
            holder.newsText = (MeaRegularTextView) view.findViewById(R.id.newsText);
            holder.newsEntry = (RelativeLayout) view.findViewById(R.id.newsListEntry);
            holder.newsDivider = view.findViewById(R.id.newsDivider);
            holder.newsFullCellImage= (ImageView) view.findViewById(R.id.fullCellImage);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Change Height for AbsListView.
        AbsListView.LayoutParams lp = (AbsListView.LayoutParams) holder.newsEntry.getLayoutParams();

        // Position == 0 - Headline
        if (pos == 0 && !news.getPhotoPath().equals("null") && !news.getPhotoPath().isEmpty()) {

            lp.height = mMaxHeight;

            holder.newsFullCellImage.setVisibility(View.VISIBLE);

            view.findViewById(R.id.indicatorLayout).setVisibility(View.GONE);
            view.findViewById(R.id.newsLayout).setVisibility(View.GONE);
            view.findViewById(R.id.newsDivider).setVisibility(View.GONE);


            Glide.with(view.getContext())
                    .load(news.getPhotoPath())
                    .dontAnimate()
                    .placeholder(R.drawable.placeholder_image)
                    .into(holder.newsFullCellImage);

            // The headline image has no click action
            holder.newsEntry.setOnClickListener(null);
        } else {
            lp.height = (int)Utils.convertDpToPixel(120);

            holder.newsFullCellImage.setVisibility(View.GONE);

            view.findViewById(R.id.indicatorLayout).setVisibility(View.VISIBLE);
            view.findViewById(R.id.newsLayout).setVisibility(View.VISIBLE);
            view.findViewById(R.id.newsDivider).setVisibility(View.VISIBLE);

            if (news.getIsSticky()) {
                holder.stickyIcon.setVisibility(View.VISIBLE);
                holder.stickyIcon.getDrawable().setColorFilter(mColors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);
            } else {
                holder.stickyIcon.setVisibility(View.GONE);

            }

            if(!news.getIsRead()) {
                holder.favIcon.setVisibility(View.GONE);
                holder.unreadIcon.setVisibility(View.VISIBLE);
                holder.unreadIcon.getBackground().setColorFilter(mColors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);
            } else {
                holder.unreadIcon.setVisibility(View.GONE);

                if (news.getFavorite()) {
                    holder.favIcon.setVisibility(View.VISIBLE);
                    holder.favIcon.getDrawable().setColorFilter(mColors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);
                } else {
                    holder.favIcon.setVisibility(View.GONE);
                }
            }

            // If position == 1 and if the central news is first in list (first in NewsList)
            // Dont use an image for this
            // The other cases: show images
            if((pos == 1 && mNewsList.get(0).getId() != news.getId() && !news.getThumbnailPath().equals("null") && !news.getThumbnailPath().isEmpty()) || (pos != 1 && !news.getThumbnailPath().equals("null") && !news.getThumbnailPath().isEmpty())) {
                holder.newsImage.setVisibility(View.VISIBLE);
                Glide.with(view.getContext())
                        .load(news.getThumbnailPath())
                        .dontAnimate()
                        .into(holder.newsImage);
            } else {
                holder.newsImage.setVisibility(View.GONE);
            }

            // Set DateTime
            SimpleDateFormat dateFormat = Format.ORIGIN_DATE_TIME_FORMAT;
            String dateString = dateFormat.format(new Date(news.getUnix_ts()));
            holder.dateTime.setText(Utils.changeTimeformatForToday(dateString, false));
            holder.dateTime.setTextColor(mColors.getLighterFontColor());

            // Set Title
            holder.newsTitle.setTypeface(null, Typeface.BOLD);
            holder.newsTitle.setText(news.getTitle());
            holder.newsTitle.setTextColor(mColors.getFontColor());
            final ViewHolder tmpHolder = holder;
            holder.newsTitle.setOnLayoutListener(new MeaRegularTextView.OnLayoutListener() {
                @Override
                public void onLayouted(TextView view) {
                    int maxLines = 4 - view.getLineCount();
                    tmpHolder.newsText.setMaxLines(maxLines);
                    tmpHolder.newsText.setEllipsize(TextUtils.TruncateAt.END);
                    if (maxLines == 0){
                        tmpHolder.newsText.setVisibility(View.GONE);
                    }
                }
            });

            // Set Text
            holder.newsText.setLinkTextColor(mColors.getCorporateLinkColor());
            holder.newsText.setText(Utils.prepareContent(news.getText()));
            holder.newsText.setTextColor(mColors.getLighterFontColor());

            holder.newsEntry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NewsDetailsFragment newDetailFragment = new NewsDetailsFragment(news);
                    ViewController.getInstance().changeFragment(newDetailFragment, true, true, false);
                }
            });

            // Sticky vs non sticky Devider
            RelativeLayout.LayoutParams dividerLp = (RelativeLayout.LayoutParams) holder.newsDivider.getLayoutParams();

            // if not last sticky
            if ((!news.getIsSticky() || pos == mNewsList.size()-1) || (news.getIsSticky() && mNewsList.get(pos + 1).getIsSticky())){
                dividerLp.setMargins((int)Utils.convertDpToPixel(32),0,0,0);
            } else {
                dividerLp.setMargins(0,0,0,0);
            }

            holder.newsDivider.setLayoutParams(dividerLp);

            // Set Visibility for last item
            if (pos != mNewsList.size() - 1) {
                holder.newsDivider.setVisibility(View.VISIBLE);
            } else {
                holder.newsDivider.setVisibility(View.GONE);
            }

        }

        holder.newsEntry.setLayoutParams(lp);

        super.getView(pos, view, parent);

        return view;
    }

    /**
     * Refresh Datas
     */
    public void refreshData() {
        mNewsList.clear();

        List<News> tmp = NewsQueries.getInstance().getNewsList();

        if (tmp != null && tmp.size() != 0) {
            if (!tmp.get(0).getPhotoPath().equals("null") && !tmp.get(0).getPhotoPath().isEmpty())
            mNewsList.add(tmp.get(0));
        }

        mNewsList.addAll(tmp);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mNewsList != null ? mNewsList.size(): 0;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    static class ViewHolder {
        ImageView stickyIcon;
        ImageView favIcon;
        View unreadIcon;
        ImageView newsImage;
        MeaRegularTextView dateTime;
        MeaRegularTextView newsTitle;
        MeaRegularTextView newsText;
        View newsDivider;
        RelativeLayout newsEntry;
        ImageView newsFullCellImage;
    }
}

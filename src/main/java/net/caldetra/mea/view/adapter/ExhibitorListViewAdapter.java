/*
 * Shows the current convention's exhibitors in a list, optionally limited to one goods group, and
 * opens a details fragment when a row is tapped. sortBy loads both the full list and the
 * favourites list through greenDAO, ordered by lower-cased name. For key 0 it then builds an
 * alphabetical indexer, and for key 3 it shows favourites only; refreshData reruns it with the
 * last key. The Filter from getFilter queries again by name substring and swaps the displayed list
 * before notifying the view and the resume notifier.
 */
package net.caldetra.mea.view.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.interfaces.IOnResume;
import net.caldetra.mea.model.greenDao.Exhibitor;
import net.caldetra.mea.model.greenDao.ExhibitorDao;
import net.caldetra.mea.model.greenDao.ExhibitorDao.Properties;
import net.caldetra.mea.model.greenDao.ExhibitorHaveGoodsGroups;
import net.caldetra.mea.model.greenDao.ExhibitorHaveGoodsGroupsDao;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.AlphabeticalIndexerForStringLists;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.customViews.MeaRegularTextView;
import net.caldetra.mea.view.fragments.ExhibitorDetailsFragment;

import org.greenrobot.greendao.query.Join;
import org.greenrobot.greendao.query.QueryBuilder;

public class ExhibitorListViewAdapter extends MeaBaseAdapter implements
		Filterable {
	/**
	 * Caches the row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		LinearLayout listEntry;
		ImageView logo;
		MeaRegularTextView listTextView;
	}

	private FragmentManager mFragmentManager;
	private int mLayoutResourceId;
	/**
	 * Rebuilt from the names only when sortBy runs with key 0; for other keys it keeps its earlier
	 * value unless setIndexer replaces it.
	 */
	protected AlphabeticalIndexerForStringLists mExihibtorIndexer;
	private GlobalPreferences mGlobalPreferences;
	private List<Exhibitor> mExhibitorsList;
	private Activity mActivity;
	private LayoutInflater mInflater;
	private Resources mResources;
	/**
	 * Sort key: 0 gives the full list plus an indexer, 3 gives favourites only, and any other
	 * value gives the full list unchanged.
	 */
	private int mSortBy;
	private QueryBuilder<Exhibitor> qbExhibitor;
	/**
	 * Zero means no goods-group limit; any other value adds a join on ExhibitorHaveGoodsGroups
	 * matching this id.
	 */
	private long mGoodsGroupID;
	private List<Exhibitor> mFavExhibitorsList;
	private IOnResume mOnResumeNotifier;

	public ExhibitorListViewAdapter(
			Activity ac, int textViewResourceIdIn, FragmentManager fm, long goodsGroupID) {
		mLayoutResourceId = textViewResourceIdIn;
		mFragmentManager = fm;
		mGlobalPreferences = GlobalPreferences.getInstance();

		mSortBy = 0;

		mActivity = ac;
		mInflater = mActivity.getLayoutInflater();
		mResources = mActivity.getResources();

		mExhibitorsList = new ArrayList<>();
		mFavExhibitorsList = new ArrayList<>();
		mGoodsGroupID = goodsGroupID;

		// Loads the lists and sets mExhibitorDao before the first getView or filter call, and the
		// filter's ungrouped queries use that DAO.
		refreshData();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Held as a final local so the click listener opens the exhibitor bound here, even after
		// the row view is reused.
		final Exhibitor currentExhibitor = mExhibitorsList.get(position);
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = mInflater.inflate(mLayoutResourceId, parent, false);

			holder = new ViewHolder();

			holder.listEntry = (LinearLayout) convertView
					.findViewById(R.id.exhibitorListEntry);
			holder.logo = (ImageView) convertView
					.findViewById(R.id.exhibitorLogo);
			holder.listTextView = (MeaRegularTextView) convertView
					.findViewById(R.id.exhibitorName);

			convertView.setTag(holder);
		} else {
			holder =  (ViewHolder) convertView.getTag();

		}
		// The anonymous listener can only capture final locals, and convertView is reassigned
		// above.
		final View currentView = convertView; // needed for onclick

		// A picture link stored as the text "null" means no logo, and the image is cleared so a
		// reused row does not keep the previous exhibitor's logo.
		if (!mExhibitorsList.get(position).getPicturelink()
				.equals("null")) {
			Glide.with(convertView.getContext()).load(mExhibitorsList.get(position).getPicturelink()).into(holder.logo);
		} else {
			holder.logo.setImageDrawable(null);
		}

		holder.listTextView
				.setText(mExhibitorsList.get(position).getName());

		// A new listener replaces the old one on each bind, so a reused row opens its current
		// exhibitor.
		holder.listEntry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.hideKeyboard(currentView, mActivity);
				ExhibitorDetailsFragment exhibitorsDetailsFragment = new ExhibitorDetailsFragment(
						currentExhibitor.getId());
				// Replaces the main view and adds the transaction to the back stack, so Back
				// returns to this list.
				mFragmentManager
						.beginTransaction()
						.replace(R.id.mainView, exhibitorsDetailsFragment)
						.addToBackStack("EXHIBITOR_DETAIL").commit();
			}
		});

		// The base adapter's returned view is ignored; the row built here is what gets returned.
		super.getView(position, convertView, parent);

		return currentView;
	}

	@Override
	public int getCount() {
		if (mExhibitorsList != null) {
			return mExhibitorsList.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Keeps the list's order, so indexer positions line up with row positions.
	 */
	private List<String> getExhibitorNameListForIndexer(
			List<Exhibitor> exhibitorList) {
		List<String> nameList = new ArrayList<>();

		for (Exhibitor current : exhibitorList) {
			nameList.add(current.getName());
		}
		return nameList;
	}

	public AlphabeticalIndexerForStringLists getIndexer() {
		return mExihibtorIndexer;
	}

	public void setIndexer(AlphabeticalIndexerForStringLists indexer) {
		this.mExihibtorIndexer = indexer;
	}

	/**
	 * Assigned in sortBy and read by performFiltering when no goods group is set.
	 */
	private ExhibitorDao mExhibitorDao;

	public void setOnResumeNotifier(IOnResume onResumeNotifier) {
		this.mOnResumeNotifier = onResumeNotifier;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,
										  FilterResults results) {

				// Only the displayed list changes; the favourites list and the indexer keep the
				// values from the last sortBy.
				mExhibitorsList = (List<Exhibitor>) results.values;
				notifyDataSetChanged();

				// Notify OnResumeNotifier after publishing the results
				if (mOnResumeNotifier != null) {
					mOnResumeNotifier.callOnResume();
				}
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {

				List<Exhibitor> results;

				// A non-empty constraint becomes LIKE '%constraint%', so "bo" matches any name
				// containing "bo". An empty constraint reloads the whole list, even when sort key
				// 3 was showing favourites.
				if (constraint.length() != 0) {
					if (mGoodsGroupID == 0) {
						results = mExhibitorDao
								.queryBuilder()
								.where(Properties.Name.like("%" + constraint
												+ "%"),
										Properties.Convention_id.eq(mGlobalPreferences.getCurrentConventionString()))
								.orderRaw(
										"lower("
												+ ExhibitorDao.Properties.Name.columnName
												+ ")").build().list();
					} else {
						// Joins the link table where Exhibitor_id equals the exhibitor's Id,
						// keeping only exhibitors linked to mGoodsGroupID.
						QueryBuilder<Exhibitor> qb = DatabaseController.getDaoSession()
								.getExhibitorDao().queryBuilder();
						qb.where(
										Properties.Convention_id.eq(mGlobalPreferences.getCurrentConventionString()),
										Properties.Name.like("%" + constraint + "%"));
						Join join = qb.join(Properties.Id,
								ExhibitorHaveGoodsGroups.class,
								ExhibitorHaveGoodsGroupsDao.Properties.Exhibitor_id);
						join.where(ExhibitorHaveGoodsGroupsDao.Properties.GoodsGroups_id
								.eq(mGoodsGroupID));

						// Ordering by lower(name) matches sortBy, so filtered rows sort without
						// regard to case.
						results = qb.orderRaw(
								"lower(" + Properties.Name.columnName + ")")
								.build().list();

					}
				} else {
					if (mGoodsGroupID == 0) {
						results = mExhibitorDao.queryBuilder()
								.where(ExhibitorDao.Properties.Convention_id.eq(mGlobalPreferences.getCurrentConventionString()))
								.orderRaw(
										"lower("
												+ ExhibitorDao.Properties.Name.columnName
												+ ")").build().list();
					} else {
						QueryBuilder<Exhibitor> qb = DatabaseController.getDaoSession()
								.getExhibitorDao().queryBuilder();
						qb.where(Properties.Convention_id.eq(mGlobalPreferences.getCurrentConventionString()));
						Join join = qb.join(Properties.Id,
								ExhibitorHaveGoodsGroups.class,
								ExhibitorHaveGoodsGroupsDao.Properties.Exhibitor_id);
						join.where(ExhibitorHaveGoodsGroupsDao.Properties.GoodsGroups_id
								.eq(mGoodsGroupID));

						results = qb.orderRaw(
								"lower(" + Properties.Name.columnName + ")")
								.build().list();
					}
				}

				FilterResults oReturn = new FilterResults();
				oReturn.values = results;
				return oReturn;
			}
		};
	}

	public void refreshData() {
		sortBy(mSortBy);
	}

	public void sortBy(int key) {
		mSortBy = key;
		// Fetches the DAO again on every sort, so later queries use the current session.
		mExhibitorDao = DatabaseController.getDaoSession().getExhibitorDao();
		qbExhibitor = mExhibitorDao.queryBuilder();
		if(mGoodsGroupID != 0) {
			QueryBuilder<Exhibitor> qb = DatabaseController.getDaoSession().getExhibitorDao().queryBuilder();
			qb.where(Properties.Convention_id.eq(mGlobalPreferences.getCurrentConventionString()));
			Join join = qb.join(Properties.Id, ExhibitorHaveGoodsGroups.class, ExhibitorHaveGoodsGroupsDao.Properties.Exhibitor_id);
			join.where(ExhibitorHaveGoodsGroupsDao.Properties.GoodsGroups_id.eq(mGoodsGroupID));

			// Both queries use the same builder, so the favourites query keeps the convention and
			// join conditions and adds Favorite = true.
			mExhibitorsList = qb.orderRaw("lower("
					+ ExhibitorDao.Properties.Name.columnName + ")")
					.build().list();
			mFavExhibitorsList = qb.orderRaw("lower("
					+ ExhibitorDao.Properties.Name.columnName + ")")
					.where(Properties.Favorite
							.eq(true))
					.build().list();
		} else {
			mExhibitorsList = qbExhibitor.where(Properties.Convention_id.eq(mGlobalPreferences.getCurrentConventionString()))
					.orderRaw(
							" lower(" + ExhibitorDao.Properties.Name.columnName
									+ ")").build().list();
			// qbExhibitor already holds the convention condition from the query above, so this
			// result is the favourites subset of that list.
			mFavExhibitorsList = qbExhibitor
					.where(Properties.Favorite
									.eq(true),
							Properties.Convention_id.eq(mGlobalPreferences.getCurrentConventionString()))
					.orderRaw(
							" lower(" + ExhibitorDao.Properties.Name.columnName
									+ ")").build().list();
		}
		if (mSortBy == 0) {
			setIndexer(new AlphabeticalIndexerForStringLists(
					getExhibitorNameListForIndexer(mExhibitorsList)));
		} else if (mSortBy == 3) {
			// Clears the freshly queried full list and then points the display at the favourites
			// list, so getListSize(false) then counts favourites.
			mExhibitorsList.clear();
			mExhibitorsList = mFavExhibitorsList;
		}
	}

	/**
	 * With onlyFav it returns the favourites count from the last sortBy; otherwise it returns the
	 * size of the displayed list, which may be filtered or favourites.
	 */
	public int getListSize(boolean onlyFav) {
		if(onlyFav) {
			return mFavExhibitorsList.size();
		}
		return mExhibitorsList.size();
	}
}

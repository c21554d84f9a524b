/*
 * Maps DefaultScheduleEntry objects to the DefaultScheduleEntry table through greenDAO's
 * AbstractDao. It creates and drops the table, binds entity fields into statements by column
 * position, and reads them back from cursors at a given offset. Every entity it loads gets the
 * session attached, so its lazy convention lookup and self-update calls work. Deep loaders select
 * each entry left-joined with its convention in one query and fill both objects from the same
 * cursor row. A cached query returns all entries for a given convention key.
 */
package net.caldetra.mea.model.greenDao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.internal.SqlUtils;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * DAO for table "DefaultScheduleEntry".
 */
public class DefaultScheduleEntryDao extends AbstractDao<DefaultScheduleEntry, Long> {

	public static final String TABLENAME = "DefaultScheduleEntry";

	/**
	 * Properties of entity DefaultScheduleEntry.<br/>
	 * Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties {
		/**
		 * Ordinals 0 to 3 are the cursor offsets used in readEntity. The SQL bind positions in
		 * bindValues are these ordinals plus one.
		 */
		public final static Property Id = new Property(0, long.class, "id",
				true, "_id");
		public final static Property MemberID = new Property(1, String.class,
				"memberID", false, "MEMBER_ID");
		public final static Property BlockID = new Property(2, String.class,
				"blockID", false, "BLOCK_ID");
		public final static Property Convention_id = new Property(3, Long.class,
				"convention_id", false, "CONVENTION_ID");
	};

	/**
	 * Stays null with the one-argument constructor, and attachEntity then hands entities a null
	 * session, leaving them detached.
	 */
	private DaoSession daoSession;

	public DefaultScheduleEntryDao(DaoConfig config) {
		super(config);
	}

	public DefaultScheduleEntryDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
		this.daoSession = daoSession;
	}

	/** Creates the underlying database table. */
	public static void createTable(Database db, boolean ifNotExists) {
		// With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so creating an
		// existing table does not fail.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "\"" + TABLENAME + "\" ("
				+ "\"_id\" INTEGER PRIMARY KEY NOT NULL ,"
				+ // 0: id
				"\"MEMBER_ID\" TEXT," + // 1: memberID
				"\"BLOCK_ID\" TEXT," + // 2: blockID
				"\"CONVENTION_ID\" INTEGER);"); // 3: convention_id
	}

	/** Drops the underlying database table. */
	public static void dropTable(Database db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\""
				+ TABLENAME + "\"";
		db.execSQL(sql);
	}

	/** @inheritdoc */
	@Override
	protected final void bindValues(DatabaseStatement stmt,
			DefaultScheduleEntry entity) {
		// The statement is reused, and null fields below are skipped rather than bound. Clearing
		// first makes a skipped column bind as NULL instead of keeping the previous entity's
		// value.
		stmt.clearBindings();

		stmt.bindLong(1, entity.getId());

		String memberID = entity.getMemberID();
		if (memberID != null) {
			stmt.bindString(2, memberID);
		}

		String blockID = entity.getBlockID();
		if (blockID != null) {
			stmt.bindString(3, blockID);
		}

		Long convention_id = entity.getConvention_id();
		if (convention_id != null) {
			stmt.bindLong(4, convention_id);
		}
	}

	/** @inheritdoc */
	@Override
	protected final void bindValues(SQLiteStatement stmt,
			DefaultScheduleEntry entity) {
		// Same binding as the DatabaseStatement overload, for the raw Android statement type.
		stmt.clearBindings();

		stmt.bindLong(1, entity.getId());

		String memberID = entity.getMemberID();
		if (memberID != null) {
			stmt.bindString(2, memberID);
		}

		String blockID = entity.getBlockID();
		if (blockID != null) {
			stmt.bindString(3, blockID);
		}

		Long convention_id = entity.getConvention_id();
		if (convention_id != null) {
			stmt.bindLong(4, convention_id);
		}
	}

	@Override
	protected final void attachEntity(DefaultScheduleEntry entity) {
		// Attaching the session after the base attach lets every entity this DAO loads resolve its
		// convention and call delete, update and refresh.
		super.attachEntity(entity);
		entity.__setDaoSession(daoSession);
	}

	/** @inheritdoc */
	@Override
	public Long readKey(Cursor cursor, int offset) {
		return cursor.getLong(offset + 0);
	}

	/** @inheritdoc */
	@Override
	public DefaultScheduleEntry readEntity(Cursor cursor, int offset) {
		// The offset lets the entity start mid-row, as in the deep join. The isNull checks keep
		// SQL NULL as Java null, so a missing convention_id is not read as 0.
		DefaultScheduleEntry entity = new DefaultScheduleEntry(cursor.getLong(
				offset + 0), // id
				cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // memberID
				cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // blockID
				cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // convention_id
		);
		return entity;
	}

	/** @inheritdoc */
	@Override
	public void readEntity(Cursor cursor, DefaultScheduleEntry entity,
			int offset) {
		entity.setId(cursor.getLong(offset + 0));
		entity.setMemberID(cursor.isNull(offset + 1) ? null : cursor
				.getString(offset + 1));
		entity.setBlockID(cursor.isNull(offset + 2) ? null : cursor
				.getString(offset + 2));
		entity.setConvention_id(cursor.isNull(offset + 3) ? null : cursor
				.getLong(offset + 3));
	}

	/** @inheritdoc */
	@Override
	protected final Long updateKeyAfterInsert(DefaultScheduleEntry entity,
			long rowId) {
		// The row id from the insert becomes both the entity's id and the returned key.
		entity.setId(rowId);
		return rowId;
	}

	/** @inheritdoc */
	@Override
	public Long getKey(DefaultScheduleEntry entity) {
		// A real entity never yields null here because id is a primitive long.
		if (entity != null) {
			return entity.getId();
		} else {
			return null;
		}
	}

	/** @inheritdoc */
	@Override
	public boolean hasKey(DefaultScheduleEntry entity) {
		throw new UnsupportedOperationException(
				"Unsupported for entities with a non-null key");
	}

	/** @inheritdoc */
	@Override
	protected final boolean isEntityUpdateable() {
		return true;
	}

	/** Internal query to resolve the "DefaultScheduleEntryList" to-many relationship of Convention. */
	public List<DefaultScheduleEntry> _queryConvention_DefaultScheduleEntryList(
			Long convention_id) {
		// The query is built once under the DAO lock and cached. eq(null) only reserves parameter
		// slot 0, which setParameter fills on each call.
		synchronized (this) {
			if (convention_DefaultScheduleEntryListQuery == null) {
				QueryBuilder<DefaultScheduleEntry> queryBuilder = queryBuilder();
				queryBuilder.where(Properties.Convention_id
						.eq(null));
				convention_DefaultScheduleEntryListQuery = queryBuilder.build();
			}
		}
		Query<DefaultScheduleEntry> query = convention_DefaultScheduleEntryListQuery
				.forCurrentThread();
		query.setParameter(0, convention_id);
		return query.list();
	}

	private String selectDeep;

	protected String getSelectDeep() {
		if (selectDeep == null) {
			StringBuilder builder = new StringBuilder("SELECT ");
			// Entry columns under alias T come first. Convention columns under T0 then start at
			// offset getAllColumns().length, which is 4 here.
			SqlUtils.appendColumns(builder, "T", getAllColumns());
			builder.append(',');
			SqlUtils.appendColumns(builder, "T0", daoSession
					.getConventionDao().getAllColumns());
			builder.append(" FROM DefaultScheduleEntry T");
			// LEFT JOIN keeps entries whose convention row is absent; their T0 columns come back
			// NULL.
			builder.append(" LEFT JOIN convention T0 ON T.\"CONVENTION_ID\"=T0.\"_id\"");
			// The trailing space lets callers append WHERE or another clause directly.
			builder.append(' ');
			selectDeep = builder.toString();
		}
		return selectDeep;
	}

	protected DefaultScheduleEntry loadCurrentDeep(Cursor cursor,
			boolean lock) {
		DefaultScheduleEntry entity = loadCurrent(cursor, 0, lock);
		// Offset 4: the entry's four columns precede the convention's columns in each joined row.
		int offset = getAllColumns().length;

		Convention convention = loadCurrentOther(
				daoSession.getConventionDao(), cursor, offset);
		// setConvention also rewrites convention_id and the resolved key from the loaded object,
		// so getConvention will not query again.
		entity.setConvention(convention);

		return entity;    
	}

	public DefaultScheduleEntry loadDeep(Long key) {
		// Deep loading by key works only for a single primary-key column.
		assertSinglePk();
		if (key == null) {
			return null;
		}

		StringBuilder builder = new StringBuilder(getSelectDeep());
		builder.append("WHERE ");
		// Appends the T-qualified primary key equal to a placeholder, which is filled with the
		// key's string form below.
		SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
		String sql = builder.toString();

		String[] keyArray = new String[] { key.toString() };
		Cursor cursor = db.rawQuery(sql, keyArray);

		try {
			// No row returns null, and more than one row throws, since a key lookup must match at
			// most once.
			boolean available = cursor.moveToFirst();
			if (!available) {
				return null;
			} else if (!cursor.isLast()) {
				throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
			}
			// lock is true because this single load holds no identity-scope lock, unlike the loop
			// in loadAllDeepFromCursor.
			return loadCurrentDeep(cursor, true);
		} finally {
			// The cursor is closed on every path, including the throw above.
			cursor.close();
		}
	}

	/** Reads all available rows from the given cursor and returns a list of new DefaultScheduleEntry objects. */
	public List<DefaultScheduleEntry> loadAllDeepFromCursor(Cursor cursor) {
		int count = cursor.getCount();
		List<DefaultScheduleEntry> list = new ArrayList<DefaultScheduleEntry>(count);

		if (cursor.moveToFirst()) {
			// Locks the identity scope once for the whole loop and reserves room for count
			// entries, which is why each row loads with lock false.
			if (identityScope != null) {
				identityScope.lock();
				identityScope.reserveRoom(count);
			}
			try {
				do {
					list.add(loadCurrentDeep(cursor, false));
				} while (cursor.moveToNext());
			} finally {
				// Unlocks in finally so a failing row cannot leave the scope locked.
				if (identityScope != null) {
					identityScope.unlock();
				}
			}
		}
		return list;
	}

	protected List<DefaultScheduleEntry> loadDeepAllAndCloseCursor(Cursor cursor) {
		// The cursor is closed even if reading a row throws.
		try {
			return loadAllDeepFromCursor(cursor);
		} finally {
			cursor.close();
		}
	}


	/** A raw-style query where you can pass any WHERE clause and arguments. */
	public List<DefaultScheduleEntry> queryDeep(String where, String... selectionArg) {
		// where is appended right after the deep select's trailing space, for example "WHERE
		// T.\"MEMBER_ID\"=?". Columns must therefore use the T and T0 aliases.
		Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
		return loadDeepAllAndCloseCursor(cursor);
	}

	/**
	 * Lazily built by _queryConvention_DefaultScheduleEntryList and reused after that.
	 */
	private Query<DefaultScheduleEntry> convention_DefaultScheduleEntryListQuery;

}

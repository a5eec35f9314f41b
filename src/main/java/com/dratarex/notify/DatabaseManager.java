/*
 * Stores app settings in a local xUtils database: the single hub configuration row and the run
 * flag of the SignalR configuration row. The DbManager is static and opened by the first
 * constructor. Every method catches and prints database errors instead of throwing them.
 */
package com.dratarex.notify;

import com.dratarex.model.ImConfig;
import com.dratarex.model.SignalRConfig;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class DatabaseManager {
	private final int poolSize = 10;
	private static DatabaseManager instance = null;
	private static DbManager db = null;

	/**
	 * Opens the database only while db is null, so a failed open leaves it null and a later
	 * construction tries again.
	 */
	public DatabaseManager() {
		if (db == null) {
			DbManager.DaoConfig daoConfig = this.buildConfig();
			try {
				db = x.getDb(daoConfig);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}

	public static DatabaseManager getInstance() {
		if (instance == null) {
			instance = new DatabaseManager();
		}
		return instance;
	}

	private DbManager.DaoConfig buildConfig() {
		return new DbManager.DaoConfig()
				.setDbName("d_im_comfig.db")
				// 设置数据库版本号
				.setDbVersion(1)
				// 设置数据库的更新监听
				.setDbUpgradeListener(
						new DbManager.DbUpgradeListener() {

							@Override
							public void onUpgrade(DbManager db, int oldVersion,
												  int newVersion) {

							}
						});
	}

	/**
	 * Updates the first SignalRConfig row, or inserts a new one when the table is empty.
	 */
	public void saveRunState(int run) {
		try {
			// 更新运行状态
			SignalRConfig config = db.selector(SignalRConfig.class).findFirst();
			if (config == null) {
				config = new SignalRConfig();
			}

			config.setRun(run);

			db.saveOrUpdate(config);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes every hub row before saving, so at most one remains; if the save fails, the table
	 * stays empty.
	 */
	public void saveHubConfig(ImConfig config) {
		try {
			db.delete(ImConfig.class);
			db.save(config);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public void updateHubAddress(String hubAddress) {
		try {
			ImConfig config = db.selector(ImConfig.class).findFirst();
			if (config != null) {
				config.setHubAddress(hubAddress);
				db.saveOrUpdate(config);
			}

		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public void clearHubConfig() {
		try {
			db.delete(ImConfig.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public ImConfig loadHubConfig() {
		try {
			return db.selector(ImConfig.class).findFirst();
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}

}

/*
 * Keeps the account email and password, plus a temporary email and password, in memory, and
 * persists them as a map in a private app file, with passwords passed through CryptoManager.
 * initKeychain sets the file location first. Each public getter, setter and clear method then
 * calls loadFromFile, which reads the file once, and the setters and clears write the whole map
 * back through saveToFile. Temporary values carry a two-hour expiry that is checked on load, on
 * read and on save.
 */
package com.calvetro.pricepirates.android;

import android.content.Context;

import java.io.File;
import java.util.HashMap;

public class KeychainManager
{

	// saves and provides the Pricepirates & temporary "credentials"

	// Singleton pattern:
	private static KeychainManager instance = null;

	public static KeychainManager getInstance()
	{
		if (instance == null)
		{
			instance = new KeychainManager();
		}
		return instance;
	}

	private KeychainManager()
	{
	}

	// private stuff
	private static final String KEYCHAIN_FILENAME = "keychain.dat";
	private static final String KEYCHAIN_FILE_VERSION = "1";

	private static final String KEY_APP_VERSION = "appVersion";
	private static final String KEY_FILE_VERSION = "fileVersion";
	private static final String KEY_PRICEPIRATES_EMAIL = "pricepiratesEmail";
	private static final String KEY_PRICEPIRATES_PASSWORD = "pricepiratesPassword";
	private static final String KEY_TMP_EMAIL = "tmpEmail";
	private static final String KEY_TMP_PASSWORD = "tmpPassword";
	private static final String KEY_TMP_EMAIL_VALID_TILL_TIMESTAMP = "tmpEmailValidTillTimestamp";
	private static final String KEY_TMP_PASSWORD_VALID_TILL_TIMESTAMP = "tmpPasswordValidTillTimestamp";

	/**
	 * Two hours: 60 * 60 * 2 = 7200 seconds, added to the current timestamp whenever a temporary
	 * value is set.
	 */
	private static final int KEYCHAIN_TMP_CREDENTIALS_VALID_SECONDS = 60 * 60 * 2;

	private File mFile;
	private String mAppVersion;
	private String mPricepiratesEmail;
	private String mPricepiratesPassword;
	private String mTmpEmail;
	/**
	 * Zero means no temporary value; the getters treat any value at or below the current timestamp
	 * as expired.
	 */
	private int mTimestampTmpEmailValidTill;
	private String mTmpPassword;
	private int mTimestampTmpPasswordValidTill;

	// during initialising the "keychain" file is not accessed
	// but only loaded "on demand"
	private boolean mFileLoaded;

	/**
	 * This must run before any other method, because loadFromFile uses mFile. It only records the
	 * location and resets the fields to empty; the file is read later.
	 */
	public void initKeychain(Context context)
	{
		mFileLoaded = false;
		mFile = new File(context.getFilesDir(), KEYCHAIN_FILENAME);
		mAppVersion = Utils.getAppVersion(context);
		mPricepiratesEmail = "";
		mPricepiratesPassword = "";
		mTmpEmail = "";
		mTmpPassword = "";
		mTimestampTmpEmailValidTill = 0;
		mTimestampTmpPasswordValidTill = 0;
	}

	/**
	 * It loads first so that a write never replaces stored values the fields have not yet picked
	 * up. Emails are stored as they are, and expired temporary entries are left out, so they drop
	 * from the file on the next save.
	 */
	private void saveToFile()
	{
		if (!mFileLoaded)
		{
			loadFromFile();
		}
		HashMap<String, Object> hm = new HashMap<String, Object>();
		hm.put(KEY_APP_VERSION, mAppVersion);
		hm.put(KEY_FILE_VERSION, KEYCHAIN_FILE_VERSION);
		hm.put(KEY_PRICEPIRATES_EMAIL, mPricepiratesEmail);
		hm.put(KEY_PRICEPIRATES_PASSWORD, _encrypt(mPricepiratesPassword));
		// only save TMP credentials if they are still valid
		if (Utils.getTimestampNow() < mTimestampTmpEmailValidTill)
		{
			hm.put(KEY_TMP_EMAIL, mTmpEmail);
			hm.put(KEY_TMP_EMAIL_VALID_TILL_TIMESTAMP, mTimestampTmpEmailValidTill);
		}
		// only save TMP credentials if they are still valid
		if (Utils.getTimestampNow() < mTimestampTmpPasswordValidTill)
		{
			hm.put(KEY_TMP_PASSWORD, _encrypt(mTmpPassword));
			hm.put(KEY_TMP_PASSWORD_VALID_TILL_TIMESTAMP, mTimestampTmpPasswordValidTill);
		}
		try
		{
			Utils.saveHashMapToFile(hm, mFile);
		}
		catch (Exception e)
		{
			// just do nothing
		}
	}

	/**
	 * Reads the file at most once per initKeychain, because mFileLoaded stays true afterwards. If
	 * the file is missing or unreadable, the defaults from initKeychain stay in place. Each key is
	 * read in its own try, so one bad entry does not block the rest.
	 */
	public void loadFromFile()
	{
		if (!mFileLoaded)
		{
			boolean saveNeededAfterLoadIsComplete = false;
			if (mFile.exists())
			{
				HashMap<String, Object> hm = null;
				try
				{
					hm = Utils.loadHashMapFromFile(mFile);
				}
				catch (Exception e)
				{
					// just do nothing
				}
				if (hm != null)
				{
					if (hm.containsKey(KEY_FILE_VERSION))
					{
						try
						{
							boolean fileVersionValid = String.valueOf(hm.get(KEY_FILE_VERSION)).equals(KEYCHAIN_FILE_VERSION);
						}
						catch (Exception e)
						{
							// just do nothing
						}
					}
					if (hm.containsKey(KEY_PRICEPIRATES_EMAIL))
					{
						try
						{
							mPricepiratesEmail = String.valueOf(hm.get(KEY_PRICEPIRATES_EMAIL));
						}
						catch (Exception e)
						{
							// just do nothing
						}
					}
					if (hm.containsKey(KEY_PRICEPIRATES_PASSWORD))
					{
						try
						{
							mPricepiratesPassword = _decrypt(String.valueOf(hm.get(KEY_PRICEPIRATES_PASSWORD)));
						}
						catch (Exception e)
						{
							// just do nothing
						}
					}
					if (hm.containsKey(KEY_TMP_EMAIL))
					{
						try
						{
							mTmpEmail = String.valueOf(hm.get(KEY_TMP_EMAIL));
						}
						catch (Exception e)
						{
							// just do nothing
						}
					}
					if (hm.containsKey(KEY_TMP_PASSWORD))
					{
						try
						{
							mTmpPassword = _decrypt(String.valueOf(hm.get(KEY_TMP_PASSWORD)));
						}
						catch (Exception e)
						{
							// just do nothing
						}
					}
					if (hm.containsKey(KEY_TMP_EMAIL_VALID_TILL_TIMESTAMP))
					{
						try
						{
							// The value is parsed from its string form, so a stored Integer 7200
							// and a stored String "7200" both give the int 7200.
							mTimestampTmpEmailValidTill = Integer.parseInt(String.valueOf(hm.get(KEY_TMP_EMAIL_VALID_TILL_TIMESTAMP)));
						}
						catch (Exception e)
						{
							// just do nothing
						}
					}
					if (hm.containsKey(KEY_TMP_PASSWORD_VALID_TILL_TIMESTAMP))
					{
						try
						{
							mTimestampTmpPasswordValidTill = Integer.parseInt(String.valueOf(hm.get(KEY_TMP_PASSWORD_VALID_TILL_TIMESTAMP)));
						}
						catch (Exception e)
						{
							// just do nothing
						}
					}

					// CASE KEYCHAIN FILE MANIPULATION
					// (e.g. deleting the timestamp entries)
					// *****************************************************
					if (mTmpEmail != null && !mTmpEmail.isEmpty() && mTimestampTmpEmailValidTill == 0)
					{
						mTmpEmail = "";
					}
					if (mTmpPassword != null && !mTmpPassword.isEmpty() && mTimestampTmpPasswordValidTill == 0)
					{
						mTmpPassword = "";
					}
					// *****************************************************

					// check the timestamp for temporary credentials
					// and "delete" if they are no longer valid

					int timeNow = Utils.getTimestampNow();

					// Example: with a stored expiry of 1000 and now at 1005, the email is cleared,
					// its expiry is zeroed and a save is queued so the file drops it as well.
					if (mTmpEmail != null && !mTmpEmail.isEmpty() && mTimestampTmpEmailValidTill < timeNow)
					{
						mTmpEmail = "";
						mTimestampTmpEmailValidTill = 0;
						saveNeededAfterLoadIsComplete = true;
					}

					if (mTmpPassword != null && !mTmpPassword.isEmpty() && mTimestampTmpPasswordValidTill < timeNow)
					{
						mTmpPassword = "";
						mTimestampTmpPasswordValidTill = 0;
						saveNeededAfterLoadIsComplete = true;
					}
				}
			}
			// This is set before the save below because saveToFile calls loadFromFile while the
			// flag is false, and the two would otherwise recurse.
			mFileLoaded = true;
			if (saveNeededAfterLoadIsComplete)
			{
				saveToFile();
			}
		}
	}

	public void setPricepiratesEmail(String value)
	{
		// Loading first matters: if it were skipped, saveToFile would load the file and overwrite
		// the value just set. The file is written only when the value actually changes.
		loadFromFile();
		if ((mPricepiratesEmail.equals(value)) == false)
		{
			mPricepiratesEmail = value;
			saveToFile();
		}
	}

	public String getPricepiratesEmail()
	{
		loadFromFile();
		return mPricepiratesEmail;
	}

	public void setPricepiratesPassword(String value)
	{
		loadFromFile();
		if ((mPricepiratesPassword.equals(value)) == false)
		{
			mPricepiratesPassword = value;
			saveToFile();
		}
	}

	public String getPricepiratesPassword()
	{
		loadFromFile();
		return mPricepiratesPassword;
	}

	public void setTmpEmail(String value)
	{
		loadFromFile();
		// value must not be null because it is trimmed. A new value restarts the two-hour window,
		// while setting the same value again keeps the old expiry.
		if ((mTmpEmail.equals(value.trim())) == false)
		{
			mTmpEmail = value.trim();
			mTimestampTmpEmailValidTill = Utils.getTimestampNow() + KEYCHAIN_TMP_CREDENTIALS_VALID_SECONDS;
			saveToFile();
		}
	}

	public String getTmpEmail()
	{
		loadFromFile();
		String result;
		// Expiry is checked on each read, not only at load, so a value set more than two hours ago
		// comes back empty. The clearing here is in memory only and reaches the file at the next
		// save.
		if (Utils.getTimestampNow() < mTimestampTmpEmailValidTill)
		{
			result = mTmpEmail;
		}
		else
		{
			mTmpEmail = "";
			mTimestampTmpEmailValidTill = 0;
			result = "";
		}
		return result;
	}

	public void setTmpPassword(String value)
	{
		loadFromFile();
		if ((mTmpPassword.equals(value.trim())) == false)
		{
			mTmpPassword = value.trim();
			mTimestampTmpPasswordValidTill = Utils.getTimestampNow() + KEYCHAIN_TMP_CREDENTIALS_VALID_SECONDS;
			saveToFile();
		}
	}

	public String getTmpPassword()
	{
		loadFromFile();
		String result;
		// This follows the same expiry rule as getTmpEmail: the value is returned only while now
		// is before its stored expiry.
		if (Utils.getTimestampNow() < mTimestampTmpPasswordValidTill)
		{
			result = mTmpPassword;
		}
		else
		{
			mTmpPassword = "";
			mTimestampTmpPasswordValidTill = 0;
			result = "";
		}
		return result;
	}

	/*
	 * deletes all stored credentials
	 */
	public void clearAllCredentials()
	{
		// The file is loaded before the fields are cleared; otherwise the save below would load it
		// and restore the old values.
		loadFromFile();
		mPricepiratesEmail = "";
		mPricepiratesPassword = "";
		mTmpEmail = "";
		mTmpPassword = "";
		mTimestampTmpEmailValidTill = 0;
		mTimestampTmpPasswordValidTill = 0;
		saveToFile();
	}

	/*
	 * only deletes temporary email and password
	 */
	public void clearTmpCredentials()
	{
		loadFromFile();
		mTmpEmail = "";
		mTmpPassword = "";
		mTimestampTmpEmailValidTill = 0;
		mTimestampTmpPasswordValidTill = 0;
		saveToFile();
	}

	/**
	 * Null or empty input gives an empty string without calling CryptoManager, and an exception
	 * from it also yields an empty string.
	 */
	private String _encrypt(String value)
	{
		String result = "";
		if (value != null && value.isEmpty() == false)
		{
			try
			{
				result = CryptoManager.getInstance().encrypt(value);
			}
			catch (Exception e)
			{
			}
		}
		return result;
	}

	/**
	 * Null or empty input gives an empty string, and so does any exception thrown by CryptoManager
	 * while decrypting.
	 */
	private String _decrypt(String value)
	{
		String result = "";
		if (value != null && value.isEmpty() == false)
		{
			try
			{
				result = CryptoManager.getInstance().decrypt(value);
			}
			catch (Exception e)
			{
			}
		}
		return result;
	}

}

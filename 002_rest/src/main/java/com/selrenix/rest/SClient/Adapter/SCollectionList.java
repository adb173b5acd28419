/*
 * Specialises SCollection as a list: the static initialisers either load an existing collection or
 * create one from a fixed JSON schema. addElement wraps a single element in a versioned block
 * action and submits it, and the caller's callback gets the outcome, with the new id written back
 * into the passed data on success.
 */
package com.selrenix.rest.SClient.Adapter;

import com.selrenix.rest.SClient.connection.ResultCallback2;
import com.selrenix.rest.SClient.connection.ServerApi;
import com.selrenix.rest.SClient.logging.LogFactory;
import com.selrenix.rest.crypt.KeyInterface;
import com.selrenix.rest.data.FuzData;
import com.selrenix.rest.data.actions.ActionDescr;
import com.selrenix.rest.data.actions.AddAction;
import com.selrenix.rest.data.actions.BlockAction;

import java.util.HashMap;
import java.util.logging.Logger;

import org.json.JSONObject;

public class SCollectionList extends SCollection
{

	public static Logger logger = LogFactory.getLogger(SCollectionList.class);

	public static void initList(SCollectionCallback callback, ServerApi serverApi, String application, String password)
	{
		SCollection.load(callback, serverApi, application, password, SCollectionList.class.getName());

	}

	public static void initListWithConfig(SCollectionCallback callback, ServerApi serverApi, String application, String password,
			JSONObject config, KeyInterface encryptKeyInterface)
	{
		// The schema gives each element an auto-incremented suid, a system-time date, an integer
		// _stype and a JSON value, and colMap maps date and _stype by suid.
		SCollection.create(callback, serverApi,
				"{" + "\"elements\":{" + "\"suid\":\"AUTO,AUTOINCREMENT\", " + "\"date\": \"AUTO,DATE,SYSTEMTIME\","
						+ "\"_stype\":\"INTEGER\"," + "\"value\":\"JSON\"" + "}," + "\"maps\":{"
						+ "\"colMap\":{\"mapKey\":\"suid\",\"mapElements\":\"date,_stype\"}" + "},"
						+ "\"colProps\":{"
						+ "\"transactionsave\":true," + "\"versioncount\":true," + "\"saveactions\":true,\"chunked\" : \"chunk1000\""
						+ "}" + "}" + "';\n",
				application, password, config, encryptKeyInterface, SCollectionList.class.getName());

	}

	@Override
	public void addElement(final ResultCallback2 resultCallback, final FuzData data)
	{
		try
		{
			BlockAction vorlage = new BlockAction();
			final AddAction addAction = new AddAction();
			addAction.element = data;
			vorlage.addAction(addAction);
			// The block is stamped one above the current version, e.g. version 41 submits as 42.
			vorlage.version = super.getVersion() + 1L;
			vorlage.description = new ActionDescr(" neues Element");
			this.submitAction(new ResultCallback2()
			{

				private void handleResult(Boolean result, Exception exception)
				{
					// On success the id held by the action's element is copied into data so the
					// caller sees the stored record's id.
					if (result)
						data.setId(addAction.element.getId());
					resultCallback.onResult(result, exception);
				}

				@Override
				public void onResult(Object result, Exception exception)
				{
					handleResult((Boolean) result, exception);
				}
			}, vorlage, null);
		}
		catch (Throwable ex)
		{
			// Any throwable while building or submitting is reported as a false result rather than
			// propagated.
			resultCallback.onResult(false, new Exception(ex));
		}
	}

	@Override
	public HashMap<String, Object> getData(int recordid)
	{
		return super.getData(recordid);
	}

	@Override
	public void setData(HashMap<String, Object> map, int recordid)
	{
		super.setData(map, recordid);
	}

}

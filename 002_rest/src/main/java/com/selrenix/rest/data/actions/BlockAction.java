/*
 * Bundles an ordered list of element-level actions (add, update, delete and collection updates) so
 * they act on a Document as one unit that can also be undone. apply runs three passes over the
 * list: it rejects any element id that appears twice, applies each action in order, then resolves
 * references of the added and updated elements. undo walks the list backwards and resolves
 * references of the restored elements. The block can be stored as a map through getData/setData or
 * as JSON through toJson/fromJson, where the description goes through a key. The remaining methods
 * scan the list by action type, element class or id.
 */
package com.selrenix.rest.data.actions;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.selrenix.rest.crypt.KeyInterface;
import com.selrenix.rest.crypt.NullKey;
import com.selrenix.rest.crypt.UserKeySSL;
import com.selrenix.rest.data.CryptException;
import com.selrenix.rest.data.DataFormatException;
import com.selrenix.rest.data.FuzData;
import com.selrenix.rest.doccontroller.ActionListException;
import com.selrenix.rest.i18n.Translations;
import com.selrenix.rest.gui.AnimationWish;
import com.selrenix.rest.gui.SelectionWish;
import com.selrenix.rest.gui.progress.ProgressPreviewer;
import com.selrenix.rest.mfdata.protocol.ProtocolComment;
import com.selrenix.serialization.DeserializationException;
import com.selrenix.serialization.ElementGroup;
import com.selrenix.serialization.JsonSerializer;
import com.selrenix.serialization.data.Data;
import com.selrenix.serialization.data.Document;
import com.selrenix.serialization.data.Serializable;
import com.selrenix.tools.collections.NotOverwritableHashMap;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlockAction implements Comparable, Serializable
{
	/**
	 * JSON key names shared by toJson and fromJson.
	 */
	public static final String descriptionName = "description";
	public static final String versionName = "version";
	public static final String uidName = "uid";
	public static final String lastActionName = "lastAction";
	public static final String isUnrejectableName = "isUnrejectable";

	public static final String SERVER_TIME = "stime";

	public static final String USER_TIME = "utime";

	public static final String UNVEILED_ITEMS = "unveiledItems";

	public ActionDescr description;
	/**
	 * Order matters: apply runs the actions front to back and undo runs them back to front.
	 */
	public List<Action> list = new LinkedList();
	/**
	 * A fresh random value is set by every constructor; setData and fromJson replace it with the
	 * stored one.
	 */
	public String uid;
	public String lastAction;
	/**
	 * compareTo sorts by this value; toJson writes it as a string and fromJson reads it back with
	 * getInt.
	 */
	public long version;
	// damit ist eine Action NICHT Rückgängig machbar!
	public boolean isUnrejectable = false;
	// eine Hidden Action ist transparent
	public boolean hiddenAction = false;
	// wenn gesetzt, wird undo für diese Action übersprungen
	private boolean skipUndo = false;
	/**
	 * -1 marks an ordinary action. A value from 0 up marks an undo or redo target, which
	 * getDisplayName checks. Only such values are written by getData and toJson.
	 */
	public long isUndoActionToVersion = -1;
	public long isRedoActionToVersion = -1;
	public String userId;
	public UnveiledItems unveiledItems = null;

	/**
	 * Milliseconds since the epoch, taken when the block is built.
	 */
	public long userTime;
	public SelectionWish selectionWish;
	public AnimationWish animationWish;
	/**
	 * Holds element ids, not elements; both addElementsToHighlight overloads fill it from getId.
	 */
	public List<String> elementsToHighlight = new ArrayList();

	/**
	 * Transient and absent from getData and toJson, so it is lost whenever the block is stored.
	 */
	public transient boolean canPassDocControllerLockForOfflineBlock = false;

	/**
	 * Transient as well, so a restored block always starts with false.
	 */
	private transient boolean isPerformedBySystem = false;

	public boolean isPerformedBySystem()
	{
		return this.isPerformedBySystem;
	}

	public boolean isSkipUndo()
	{
		return this.skipUndo;
	}

	/**
	 * Returns this so the call can be chained onto a constructor.
	 */
	public BlockAction setPerformedBySystem(boolean performedBySystem)
	{
		this.isPerformedBySystem = performedBySystem;

		return this;
	}

	/**
	 * Turns the list back into a group: added and deleted elements go in as they are, updates add
	 * only their new element, and any other action type is skipped.
	 */
	public ElementGroup toElementGroup()
	{
		ElementGroup group = new ElementGroup();

		for (Action act : this.list)
		{
			if (act instanceof AddAction)
			{
				group.addAddedElement(((AddAction) act).element);
			}
			else if (act instanceof DelAction)
			{
				group.addDeletedElement(((DelAction) act).element);
			}
			else if (act instanceof UpdateAction)
			{
				group.addUpdatedElement(((UpdateAction) act).newElement);
			}
		}
		return group;
	}

	public BlockAction()
	{
		initUidAndTime();
	}

	/**
	 * Adds the group's actions in the order adds, updates, deletes, as addElementGroup does.
	 */
	public BlockAction(ElementGroup group)
	{
		initUidAndTime();
		addElementGroup(group);
	}

	public BlockAction(ActionDescr description)
	{
		this.description = description;
		initUidAndTime();
	}

	public BlockAction(ActionDescr description, ElementGroup group)
	{
		this.description = description;
		initUidAndTime();
		addElementGroup(group);
	}

	/**
	 * Only the ids of the highlight elements are kept.
	 */
	public BlockAction(ActionDescr description, ElementGroup group, FuzData... elementsToHighlight)
	{
		this.description = description;
		initUidAndTime();
		addElementGroup(group);
		addElementsToHighlight(elementsToHighlight);
	}

	public BlockAction(ActionDescr description, ElementGroup group, Collection<? extends FuzData> elementsToHighlight)
	{
		this.description = description;
		initUidAndTime();
		addElementGroup(group);
		addElementsToHighlight(elementsToHighlight);
	}

	public BlockAction(ActionDescr description, SelectionWish wish)
	{
		this.description = description;
		this.selectionWish = wish;
		initUidAndTime();
	}

	public BlockAction(ActionDescr description, ElementGroup group, SelectionWish wish)
	{
		this.description = description;
		this.selectionWish = wish;
		initUidAndTime();
		addElementGroup(group);
	}

	/**
	 * Shared by every constructor, so two blocks built in the same millisecond still get distinct
	 * uids.
	 */
	private void initUidAndTime()
	{
		this.uid = UUID.randomUUID().toString();
		this.userTime = System.currentTimeMillis();
	}

	/**
	 * Optional entries are left out when empty: unveiledItems when null and skipUndo when false.
	 * hiddenAction and the other base fields are always written.
	 */
	public HashMap<String, Object> getData(int v)
	{
		HashMap map = new NotOverwritableHashMap();
		map.put("descr", this.description);
		map.put("list", this.list);
		map.put("uid", this.uid);
		map.put("lastAction", this.lastAction);
		map.put("version", Long.valueOf(this.version));
		map.put("userId", this.userId);
		map.put("isUnrejectable", Boolean.valueOf(this.isUnrejectable));
		map.put("userTime", Long.valueOf(this.userTime));
		map.put("hiddenAction", Boolean.valueOf(this.hiddenAction));
		if (this.unveiledItems != null)
		{
			map.put("unveiledItems", this.unveiledItems);
		}

		// Only targets from 0 up are stored here; setData keeps the field's prior value when a key
		// is absent.
		if (this.isUndoActionToVersion >= 0)
			map.put("isUndoActionToVersion", Long.valueOf(this.isUndoActionToVersion));
		if (this.isRedoActionToVersion >= 0)
			map.put("isRedoActionToVersion", Long.valueOf(this.isRedoActionToVersion));
		if(this.skipUndo)
			map.put("skipUndo", Boolean.valueOf(this.skipUndo));
		return map;
	}

	/**
	 * The fixed keys must be present: a missing version, isUnrejectable, userTime or hiddenAction
	 * entry fails on unboxing with a NullPointerException.
	 */
	public void setData(HashMap<String, Object> map, int currentElementVersion)
	{
		this.description = ((ActionDescr) map.get("descr"));
		this.list = ((List) map.get("list"));
		this.uid = ((String) map.get("uid"));
		this.lastAction = ((String) map.get("lastAction"));
		this.version = ((Long) map.get("version")).longValue();
				
		this.userId = ((String) map.get("userId"));

		this.isUnrejectable = ((Boolean) map.get("isUnrejectable")).booleanValue();

		this.userTime = ((Long) map.get("userTime")).longValue();
		this.hiddenAction = ((Boolean) map.get("hiddenAction")).booleanValue();
		// Unlike the undo, redo and skipUndo keys, a missing unveiledItems key clears the field
		// instead of keeping its prior value.
		if (map.containsKey("unveiledItems"))
			this.unveiledItems = ((UnveiledItems) map.get("unveiledItems"));
		else
			this.unveiledItems = null;
		if (map.containsKey("isUndoActionToVersion"))
			this.isUndoActionToVersion = ((Long) map.get("isUndoActionToVersion"));
		if (map.containsKey("isRedoActionToVersion"))
			this.isRedoActionToVersion = ((Long) map.get("isRedoActionToVersion"));
		if (map.containsKey("skipUndo"))
			this.skipUndo = ((Boolean) map.get("skipUndo"));
	}

	@Override
	public int compareTo(Object o)
	{
		// Casts without a check, so comparing with a non-BlockAction throws ClassCastException.
		// For example, version 3 against version 5 gives a negative result, so the block with
		// version 3 sorts first.
		return new Long(this.version).compareTo(Long.valueOf(((BlockAction) o).version));
	}

	/** 
	 * fügt alle Elemente aus der Gruppe der enthaltenen Action* hinzu
	 */
	public void addElementGroup(ElementGroup group)
	{
		// Goes through addAllActions, so the skipUndo rule in addAction is not checked here.
		addAllActions(AddAction.createAll(group.getAddedElements()));
		addAllActions(UpdateAction.createAll(group.getUpdatedElements()));
		addAllActions(DelAction.createAll(group.getDeletedElements()));
	}

	/**
	 * erzeugt eine Hidden BlockAction
	 */
	public static BlockAction createHidden(ActionDescr descr)
	{
		// With skipUndo set, undo does nothing for this block and addAction only accepts
		// UpdateAction.
		BlockAction a = new BlockAction(descr);
		a.skipUndo = true;
		a.hiddenAction = true;
		return a;
	}

	/**
	 * erzeugt eine BlockAction mit einem Update
	 */
	public static BlockAction createUpdate(FuzData newElem, ActionDescr descr, FuzData... elementsToHighlight)
	{
		// Uses addAction, which checks skipUndo; a freshly built block has skipUndo false, so the
		// check passes.
		BlockAction a = new BlockAction();
		a.description = descr;
		UpdateAction act = new UpdateAction();
		act.newElement = newElem;
		a.addAction(act);
		a.addElementsToHighlight(elementsToHighlight);
		return a;
	}

	/**
	 * fügt alle Elemente der Collection per Update-Action to BlockAction hinzu
	 */
	public static BlockAction createUpdates(Collection<Data> newElems, ActionDescr descr)
	{
		// Each Data is cast to FuzData, so an element of another type throws ClassCastException.
		BlockAction a = new BlockAction();
		a.description = descr;
		for (Data newElem : newElems)
		{
			UpdateAction act = new UpdateAction();
			act.newElement = ((FuzData) newElem);
			a.addAction(act);
		}
		return a;
	}

	//wendet die Action auf das Dokument an
	public void apply(Document document)
			throws ActionListException
	{
		//kein Element darf mehrfach betroffen sein
		List<String> affectedIds = new ArrayList();
		// The duplicate check runs before any action is applied, so a block that touches one id
		// twice is rejected with the document unchanged and an empty applied list. For example, an
		// update and a delete of the same id fail here.
		for (Action action : this.list)
		{
			FuzData element = null;
			if ((action instanceof UpdateAction))
			{
				UpdateAction updateAction = (UpdateAction) action;
				element = updateAction.newElement;
			}
			else if ((action instanceof DelAction))
			{
				DelAction delAction = (DelAction) action;
				element = delAction.element;
			}
			else if ((action instanceof AddAction))
			{
				AddAction addAction = (AddAction) action;
				element = addAction.element;
			}
			// Action types other than add, update and delete yield no element and are not checked
			// for duplicates.
			if (element != null)
			{
				if (affectedIds.contains(element.getId()))
					throw new ActionListException("Cannot add/update/delete same element twice in one BlockAction! (Element:" + element,
							new LinkedList());
				affectedIds.add(element.getId());
			}
		}

		// Each action is recorded before it runs, so on failure the list handed to
		// ActionListException includes the failing action as well as those before it.
		List<Action> actionAppliedList = new LinkedList();
		for (Action action : this.list)
		{
			try
			{
				actionAppliedList.add(action);
				action.apply(document);
			}
			catch (Throwable t)
			{
				// Only the message is carried over; the original throwable is not attached as the
				// cause.
				throw new ActionListException(t.getMessage(), actionAppliedList);
			}
		}
		// Resolution waits until every action has been applied, so an element can resolve
		// references to elements added later in the same list.
		for (Action action : this.list)
		{
			Data element = null;
			if ((action instanceof AddAction))
			{
				element = (FuzData) document.getElementById(((AddAction) action).element.getId());
				if (element == null)
				{
					throw new DeserializationException("Added element could not be found in document. class:"
							+ ((AddAction) action).element.getClass().getName() + ", id:" + ((AddAction) action).element.getId());
				}
			}
			else
			{
				// Deleted elements are no longer in the document, so there is nothing to resolve
				// for them.
				if ((action instanceof DelAction))
					continue;
				// A collection update with a non-null new value resolves the whole document rather
				// than one element.
				if ((action instanceof UpdateAction))
				{
					UpdateAction updateAction = (UpdateAction) action;
					element = (FuzData) document.getElementById(updateAction.newElement.getId());
					if (element == null)
					{
						throw new DeserializationException("Updated element could not be found in document. class:"
								+ ((UpdateAction) action).newElement.getClass().getName() + ", id:" + ((UpdateAction) action).newElement.getId());
					}
				}
				else if (((action instanceof CollectionUpdateAction)) && (((CollectionUpdateAction) action).newValue != null))
					element = document;
			}
			// The element is still null for a collection update with a null new value, and for any
			// other action type.
			if (element != null){
				//Resolve all children in the current element
				JsonSerializer.resolve(element,document);
			}
				
		}

	}

	/**
	 * Skipped blocks return at once. Otherwise the actions are undone from the last index down,
	 * e.g. a list of three is undone at indices 2, 1, 0.
	 */
	public void undo(Document document)
	{
		if (isSkipUndo())
			return;

		for (int i = this.list.size() - 1; i >= 0; i--)
		{
			((Action) this.list.get(i)).undo(document);
		}
		
		//Restore References
		for (Action action : this.list)
		{
			// Added elements are skipped because undoing an add leaves nothing to resolve;
			// restored deleted elements and the old versions of updated ones are looked up by id.
			FuzData result = null;
			if ((action instanceof AddAction))
				continue;
			if ((action instanceof DelAction))
			{
				DelAction delAction = (DelAction) action;
				result = (FuzData) document.getElementById(delAction.element.getId());
			}
			else if ((action instanceof UpdateAction))
			{
				UpdateAction updateAction = (UpdateAction) action;
				result = (FuzData) document.getElementById(updateAction.oldElement.getId());
			}
			JsonSerializer.resolve(result,document);
		}
	}

	/**
	 * A null key or a UserKeySSL key is replaced by NullKey only for the description. Each action
	 * is serialized with the caller's key and encAll false, while encAll is used for
	 * elementsToHighlight and unveiledItems.
	 */
	public JSONObject toJson(KeyInterface key, boolean encAll, boolean forMobile,ProgressPreviewer previewer)
			throws CryptException
	{
		JSONObject jobj = new JSONObject();
		try
		{
			KeyInterface mykey = key;
			if ((mykey == null) || ((mykey instanceof UserKeySSL)))
				mykey = new NullKey();
			jobj.put(descriptionName, mykey.encrypt(((JSONObject) JsonSerializer.serialize(this.description, true)).toString()));
			JSONArray ja = new JSONArray();
			int i=0;
			for (Action a : this.list) {
				if(previewer!=null){
					// Progress is i divided by the list size; with 4 actions it reports 0, 0.25,
					// 0.5 and 0.75, and "Encrypting Done" is set after the loop.
					previewer.setProgress(1f*(1f/list.size()*i), "Encrypting ("+i+" / "+list.size()+" ) ");
				}
				ja.put(a.toJson(key, false, forMobile));
				i++;
			}
			if(previewer!=null){
				previewer.setStatus("Encrypting Done");
			}
			jobj.put("_list", ja);
			
			jobj.put(uidName, this.uid);
			jobj.put("userId", this.userId);
			jobj.put(lastActionName, this.lastAction);
			// Written as a string; fromJson reads it back with getInt.
			jobj.put(versionName, "" + this.version);
			jobj.put(USER_TIME, this.userTime);
			if (this.isUndoActionToVersion >= 0)
				jobj.put("isUndoActionToVersion", this.isUndoActionToVersion);
			if (this.isRedoActionToVersion >= 0)
				jobj.put("isRedoActionToVersion", this.isRedoActionToVersion);
			// hiddenAction, skipUndo and isUnrejectable are written only when true, and the
			// undo/redo targets only from 0 up; fromJson keeps its defaults when a key is absent.
			if (this.hiddenAction)
				jobj.put("hiddenAction", this.hiddenAction);
			if(this.skipUndo)
				jobj.put("skipUndo", this.skipUndo);
			jobj.put("elementsToHighlight", JsonSerializer.serialize(this.elementsToHighlight, encAll));
			if (this.isUnrejectable)
				jobj.put(isUnrejectableName, true);
			if (this.unveiledItems != null){
				jobj.put(UNVEILED_ITEMS, JsonSerializer.serialize(this.unveiledItems, encAll));
			}

		}
		catch (JSONException e)
		{
			throw new DataFormatException(e);
		}

		return jobj;
	}

	/**
	 * Same key substitution as toJson for the description; the actions are read with the caller's
	 * key.
	 */
	public static BlockAction fromJson(JSONObject jobj, KeyInterface key,ProgressPreviewer previewer)
			throws CryptException
	{
		try
		{
			KeyInterface mykey = key;
			if ((mykey == null) || ((mykey instanceof UserKeySSL)))
				mykey = new NullKey();
			// The no-arg constructor sets a fresh uid and the current time; both are overwritten
			// below when the JSON holds them.
			BlockAction a = new BlockAction();
			try
			{
				a.description = ((ActionDescr) JsonSerializer.deserialize(new JSONObject(mykey
						.decrypt(jobj.getString(descriptionName)))));
			}
			catch (Exception ex)
			{
				// If the description cannot be decrypted or parsed, the raw string becomes the
				// description and the block is marked hidden. A Boolean hiddenAction entry later
				// in the JSON can still override that flag.
				a.description = new ActionDescr(jobj.getString(descriptionName));
				a.hiddenAction = true;
			}
			a.uid = jobj.getString(uidName);
			if (jobj.has(lastActionName))
				a.lastAction = jobj.getString(lastActionName);
			if (jobj.has(versionName))
				a.version = jobj.getInt(versionName);
			if (jobj.has(isUnrejectableName))
				a.isUnrejectable = jobj.getBoolean(isUnrejectableName);
			if (jobj.has(USER_TIME))
				a.userTime = jobj.getLong(USER_TIME);

			if (jobj.has("isUndoActionToVersion"))
				a.isUndoActionToVersion = jobj.getLong("isUndoActionToVersion");
			if (jobj.has("isRedoActionToVersion"))
				a.isRedoActionToVersion = jobj.getLong("isRedoActionToVersion");
			if (jobj.has("hiddenAction"))
			{
				Object hiddenAction = jobj.get("hiddenAction");
				// A non-Boolean value is ignored, so the flag keeps its earlier value (true after
				// the fallback above, otherwise false).
				if ((hiddenAction instanceof Boolean))
				{
					a.hiddenAction = ((Boolean) hiddenAction).booleanValue();
				}
			}
			if (jobj.has("skipUndo"))
			{
				Object skipUndo = jobj.get("skipUndo");
				if ((skipUndo instanceof Boolean))
				{
					a.skipUndo = ((Boolean) skipUndo).booleanValue();
				}
			}
			if (jobj.has("userId"))
				a.userId = jobj.getString("userId");
			if (jobj.has("elementsToHighlight"))
				a.elementsToHighlight = ((List) JsonSerializer.deserialize(jobj.get("elementsToHighlight")));
			if (jobj.has(UNVEILED_ITEMS))
				a.unveiledItems = ((UnveiledItems) JsonSerializer.deserialize(jobj.get(UNVEILED_ITEMS)));
			// A missing _list key makes getJSONArray throw JSONException, which is rethrown as
			// DataFormatException.
			JSONArray array = jobj.getJSONArray("_list");
			if (array != null)
				for (int i = 0; i < array.length(); i++)
				{
					if(previewer!=null){
						previewer.setProgress(1f*(1f/array.length()*i), "Decrypting ("+i+" / "+array.length()+" ) ");
					}
					Action d = Action.fromJson(array.getJSONObject(i), key);
					a.list.add(d);
				}
			if(previewer!=null)
				previewer.setStatus("Decrypting Done");
			return a;
		}
		catch (JSONException e)
		{
			throw new DataFormatException(e);
		}
	}

	/**
	 * In a skipUndo block only UpdateAction is accepted, and any other action type throws.
	 */
	public void addAction(Action action)
	{
		if (isSkipUndo() && (!(action instanceof UpdateAction)))
			throw new UnsupportedOperationException("Action in SkipUndo Blockaction darf nur Update sein");
		this.list.add(action);
	}

	/**
	 * No skipUndo check here, unlike addAction.
	 */
	public void addAllActions(Collection<? extends Action> actions)
	{
		this.list.addAll(actions);
	}

	public void addElementsToHighlight(Data... elementsToHighlight)
	{
		for (Data elementToHighlight : elementsToHighlight)
			this.elementsToHighlight.add(elementToHighlight.getId());
	}

	public void addElementsToHighlight(Collection<? extends Data> elementsToHighlight)
	{
		for (Data elementToHighlight : elementsToHighlight)
			this.elementsToHighlight.add(elementToHighlight.getId());
	}

	@Override
	public String toString()
	{
		StringBuilder b = new StringBuilder();
		b.append("BlockAction for version nr.").append(this.version).append("\n");
		b.append("Description: ").append(this.description).append("\n");
		b.append("contains ").append(this.list.size()).append(" actions:").append("\n");
		for (Action action : this.list)
		{
			b.append(action).append("\n");
		}
		return b.toString();
	}

	/**
	 * True when exactly one AddAction exists and it adds a ProtocolComment; update or delete
	 * actions in the same block do not change the answer.
	 */
	public boolean isProtocolCommentOnly()
	{
		List<AddAction> listOfAddAction = Lists.newArrayList(Iterables.filter(this.list, AddAction.class));
		return listOfAddAction.size() == 1 && listOfAddAction.get(0).element instanceof ProtocolComment;
	}

	/**
	 * Returns, in order of preference: the current message of a lone protocol comment, a
	 * translated undo label built from the description's text id, or the text id itself, which is
	 * used for both redo and ordinary blocks.
	 */
	public String getDisplayName(Document d)
	{
		if (isProtocolCommentOnly())
		{
			List<AddAction> listOfAddAction = Lists.newArrayList(Iterables.filter(this.list, AddAction.class));
			if (listOfAddAction.size() == 1 && listOfAddAction.get(0).element instanceof ProtocolComment)
			{
				// The comment is looked up again in the document, so its current message is shown;
				// if it is missing or of another type, the text-id cases below apply.
				Data actionElement = d.getElementById(((ProtocolComment) listOfAddAction.get(0).element).getId());
				if (actionElement instanceof ProtocolComment)
				{
					return ((ProtocolComment) actionElement).message;
				}
			}
		}
		if (this.isUndoActionToVersion >= 0)
		{
			// The description's text id fills the placeholder of the translated pattern.
			return MessageFormat.format(Translations.get("_XRueckgaengigMachen"), description.getTextId());
		}
		else if (this.isRedoActionToVersion >= 0)
		{
			return this.description.getTextId();
		}

		return this.description.getTextId();
	}

	/**
	 * Uses isAssignableFrom, so changes to subclasses of cls also count; collection updates are
	 * never matched.
	 */
	public boolean hasChangeOfClass(@SuppressWarnings("rawtypes") Class cls)
	{
		for (Action action : this.list)
		{
			if (((action instanceof UpdateAction)) && (cls.isAssignableFrom(((UpdateAction) action).newElement.getClass())))
				return true;
			if (((action instanceof AddAction)) && (cls.isAssignableFrom(((AddAction) action).element.getClass())))
				return true;
			if (((action instanceof DelAction)) && (cls.isAssignableFrom(((DelAction) action).element.getClass())))
				return true;
		}
		return false;
	}

	public boolean hasAddOfClass(@SuppressWarnings("rawtypes") Class cls)
	{
		for (Action action : this.list)
		{
			if (((action instanceof AddAction)) && (cls.isAssignableFrom(((AddAction) action).element.getClass())))
				return true;
		}
		return false;
	}

	/**
	 * Same test as hasChangeOfClass, but a null or empty list gives false instead of failing.
	 */
	public boolean hasChangeOfClassIfAny(@SuppressWarnings("rawtypes") Class cls)
	{
		if (this.list == null || this.list.isEmpty())
		{
			return false;
		}
		for (Action action : this.list)
		{
			if (((action instanceof UpdateAction)) && (cls.isAssignableFrom(((UpdateAction) action).newElement.getClass())))
				return true;
			if (((action instanceof AddAction)) && (cls.isAssignableFrom(((AddAction) action).element.getClass())))
				return true;
			if (((action instanceof DelAction)) && (cls.isAssignableFrom(((DelAction) action).element.getClass())))
				return true;
		}
		return false;
	}

	/**
	 * An empty array gives false.
	 */
	public boolean hasChangeOfAnyClass(Class[] classes)
	{
		for (Class cls : classes)
		{
			if (hasChangeOfClassIfAny(cls))
				return true;
		}

		return false;
	}

	public boolean hasAddAction()
	{
		for (Action action : this.list)
		{
			if ((action instanceof AddAction))
				return true;
		}
		return false;
	}

	public boolean hasCollectionUpdate()
	{
		for (Action a : this.list)
		{
			if ((a instanceof CollectionUpdateAction))
				return true;
		}
		return false;
	}

	/**
	 * will bei einer Serie von Updates und Delete nur den Del zurückgeben
	 */
	public DelAction getDelAction()
	{
		for (Action a : this.list)
		{
			if ((a instanceof DelAction))
				return (DelAction) a;
		}
		return null;
	}

	/**
	 * Compares ids ignoring case, and gives the same result as containsDeleteOfId.
	 */
	public boolean hasDeleteOfId(String id)
	{
		for (Action action : this.list)
		{
			if (((action instanceof DelAction)) && (((DelAction) action).element.getId().equalsIgnoreCase(id)))
				return true;
		}
		return false;
	}

	/**
	 * Ids are compared ignoring case, across updates (by new element), adds and deletes.
	 */
	public boolean hasChangeOfId(String id)
	{
		for (Action action : this.list)
		{
			if (((action instanceof UpdateAction)) && (((UpdateAction) action).newElement.getId().equalsIgnoreCase(id)))
				return true;
			if (((action instanceof AddAction)) && (((AddAction) action).element.getId().equalsIgnoreCase(id)))
				return true;
			if (((action instanceof DelAction)) && (((DelAction) action).element.getId().equalsIgnoreCase(id)))
				return true;
		}
		return false;
	}

	public boolean containsDeleteOfId(String id)
	{
		for (Action action : this.list)
		{
			if (((action instanceof DelAction)) && (((DelAction) action).element.getId().equalsIgnoreCase(id)))
				return true;
		}
		return false;
	}

	/**
	 * Unlike the id methods above, the ids here are compared with equals, so case matters; a null
	 * element gives false.
	 */
	public boolean hasUpdateFor(FuzData element)
	{
		if (element == null)
			return false;
		for (Action action : this.list)
		{
			if (((action instanceof UpdateAction)) && (((UpdateAction) action).newElement.getId().equals(element.getId())))
				return true;
		}
		return false;
	}
}

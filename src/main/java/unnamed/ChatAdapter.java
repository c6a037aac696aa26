/*
 * Binds a list of chat messages to list rows of five layouts, chosen from each message's mime:
 * text, image, rating, property card and property bubble. getView inflates a layout only when it
 * gets no recycled row, keeps the found views in a ViewHolder stored as the row's tag, and then
 * binds the message on every call. Click listeners find their message through the row position
 * stored on the clicked view under R.id.view_tag, and image buttons also carry their holder under
 * R.id.view_holder. Image downloads and uploads, and property descriptions fetched over the API,
 * change the shared MessageEntity objects, save them through ChatMessageStore and call
 * notifyDataSetChanged so that the rows are bound again. The messages list is the caller's own
 * list, kept by reference, so adding to it outside needs a notifyDataSetChanged call.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.util.Pair;
import com.android.volley.Request;

import in.oku.broex.BroexApp;
import in.oku.broex.OkuMessageActivity;
import in.oku.broex.PropertyPageActivity;
import in.oku.broex.R;
import in.oku.entity.ChatEntity;
import in.oku.entity.MessageEntity;
import in.oku.xmpp.OkuXmppService;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter is also the long-click listener that getView puts on each text bubble, so
 * onLongClick only ever sees text rows.
 */
public class ChatAdapter extends BaseAdapter implements View.OnLongClickListener {
	private Context context;
	private ArrayList<MessageEntity> messages;
	private ChatEntity chat;
	/**
	 * Bound to the copy button of the long-press dialog, whose tag onLongClick sets to the message
	 * text. Empty text copies nothing and leaves the dialog open; any other text goes to the
	 * clipboard and closes the dialog.
	 */
	View.OnClickListener copyClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.copy_button:
					String data = v.getTag().toString();
					if (data.length() != 0) {
						ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
						ClipData clip = ClipData.newPlainText("Clip", data);
						clipboard.setPrimaryClip(clip);
						longPressDialog.dismiss();
					}
					break;
			}
		}
	};
	/**
	 * Opens the property page for a card or property row, passing the message's prop id and prop
	 * type. The position comes from the view_tag that getView sets on cardLayout, and the cast
	 * expects the context to be an Activity.
	 */
	private View.OnClickListener propertyClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = Integer.parseInt(v.getTag(R.id.view_tag).toString());
			Bundle bundle = new Bundle();
			MessageEntity messageEntity = messages.get(position);
			bundle.putString("prop_id", messageEntity.getPropId());
			bundle.putString("mtype", messageEntity.getPropType());
			Intent intent = new Intent(context, PropertyPageActivity.class);
			intent.putExtras(bundle);
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
		}
	};
	/**
	 * Download button of an image row that has a remote uri but no local path. It needs a network
	 * and the storage-write permission, then downloads the uri, saves the bitmap to a file and
	 * adds that file's path to the message data.
	 */
	private View.OnClickListener downloadClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			if (AppUtils.isNetworkAvailable(context)) {
				if (AppUtils.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					// Both tags are set on the action button in getView's remote-uri branch.
					int position = Integer.parseInt(v.getTag(R.id.view_tag).toString());
					final MessageEntity entity = messages.get(position);
					final ViewHolder holder = (ViewHolder) v.getTag(R.id.view_holder);
					// The status from before the download starts, so that success and cancel can
					// put it back after it is set to 3 below.
					final int status = entity.getStatus();
					String uri = null;
					// Data that is not JSON or has no uri key leaves uri null, which leads to the
					// failure toast below.
					try {
						uri = new JSONObject(entity.getData()).getString("uri");
					} catch (JSONException e) {

					}
					if (!TextUtils.isEmpty(uri)) {
						BitmapDownloadTask task = new BitmapDownloadTask(new BitmapDownloadTask.OnBitmapLoadedListener() {
							@Override
							public void onBitmapLoaded(Bitmap bitmap) {
								holder.progressLayout.setVisibility(View.GONE);
								// On success the row switches from the preview to the saved file,
								// and the new path is saved so later binds take the local-path
								// branch.
								String filepath = ImageUtils.saveBitmapToFile(bitmap);
								try {
									JSONObject data = new JSONObject(entity.getData());
									data.put("path", filepath);
									entity.setData(data.toString());
									entity.setStatus(status);
									ChatMessageStore.updateMessageData(context, entity.getData(), entity.getMessageId());
									holder.previewView.setVisibility(View.GONE);
									holder.thumbnailView.setVisibility(View.VISIBLE);
									new GlideImageLoader.GlideWrapperBuilder(filepath, holder.thumbnailView, context).load();
									holder.thumbnailView.setOnClickListener(holder);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
						// Setting status 3 after starting the task makes a rebind during the
						// download keep the progress layout shown, since getView shows progress
						// only for status 3.
						task.execute(uri);
						v.setVisibility(View.GONE);
						holder.progressLayout.setVisibility(View.VISIBLE);
						entity.setStatus(3);
						// While the download runs the retry button cancels it: it shows the
						// download button again, hides progress and puts back the saved status.
						holder.retryButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								v.setVisibility(View.VISIBLE);
								holder.progressLayout.setVisibility(View.GONE);
								entity.setStatus(status);
								task.cancelTask();
							}
						});
					} else {
						if (context != null) {
							Toast.makeText(context, "Failed to download, Please try later.", Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					((OkuMessageActivity) context).requestStoragePermission();
				}
			} else {
				if (context != null) {
					Toast.makeText(context, "No network", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	/**
	 * Bound to the action button of image rows whose upload failed (status -2); with a network it
	 * runs uploadAttachment again for that message.
	 */
	private View.OnClickListener retryClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			if (AppUtils.isNetworkAvailable(context)) {
				int position = Integer.parseInt(v.getTag(R.id.view_tag).toString());
				final MessageEntity entity = messages.get(position);
				final ViewHolder holder = (ViewHolder) v.getTag(R.id.view_holder);
				uploadAttachment(holder, entity);
			} else {
				if (context != null) {
					Toast.makeText(context, "No network", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	/**
	 * Created anew on each long press; copyClickListener closes the latest one.
	 */
	Dialog longPressDialog;
	/**
	 * View types must stay in the range 0 to getViewTypeCount() - 1, which is 0 to 4 for these
	 * five values.
	 */
	private final int typeText = 0;
	private final int typeImage = 1;
	private final int typeRated = 2;
	private final int typeCard = 3;
	private final int typeProp = 4;

	public ChatAdapter(Context ctx, ChatEntity chatEntity, ArrayList<MessageEntity> msgList) {
		context = ctx;
		chat = chatEntity;
		messages = msgList;
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int i) {
		return getEntity(i);
	}

	public MessageEntity getEntity(int i) {
		return messages.get(i);
	}

	/**
	 * Every row reports id 0, so the list gets no usable ids.
	 */
	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 5;
	}

	/**
	 * Any mime that contains "img" is an image, for example "img/jpeg"; the other types need an
	 * exact match. A null or unknown mime such as "call" gives a text row.
	 */
	@Override
	public int getItemViewType(int position) {
		String mime = messages.get(position).getMime();
		if (!TextUtils.isEmpty(mime) && mime.contains("img")) {
			return typeImage;
		} else if ("rated".equals(mime)) {
			return typeRated;
		} else if ("card".equals(mime)) {
			return typeCard;
		} else if ("prop".equals(mime)) {
			return typeProp;
		} else {
			return typeText;
		}
	}

	@Override
	public View getView(final int pos, View view, ViewGroup viewGroup) {
		View rowView = view;
		ViewHolder holder;
		int layoutResId;
		int viewType = getItemViewType(pos);
		// A recycled row always comes from the same view type, so its stored holder has the views
		// this type needs.
		if (rowView == null) {
			holder = new ViewHolder();
			switch (viewType) {
				case typeText:
					layoutResId = R.layout.chat_listitem;
					rowView = LayoutInflater.from(context).inflate(layoutResId, viewGroup, false);
					holder.messageText = (TextView) rowView.findViewById(R.id.message_text);
					holder.bubbleTime = (TextView) rowView.findViewById(R.id.chat_time);
					holder.contentLayout = (LinearLayout) rowView.findViewById(R.id.text_container);
					holder.bubbleLayout = (LinearLayout) rowView.findViewById(R.id.text_bubble);
					// onLongClick expects this layout's first child to be a TextView and its tag
					// to be the row position set during binding.
					holder.bubbleLayout.setOnLongClickListener(this);
					holder.statusIcon = (ImageView) rowView.findViewById(R.id.status_icon);
					break;
				case typeImage:
					layoutResId = R.layout.thumbnail_layout;
					rowView = LayoutInflater.from(context).inflate(layoutResId, viewGroup, false);
					holder.thumbnailView = (ImageView) rowView.findViewById(R.id.thumbnail_view);
					holder.previewView = (ImageView) rowView.findViewById(R.id.preview_view);
					holder.actionButton = (Button) rowView.findViewById(R.id.thumbnail_action_button);
					holder.retryButton = (ImageButton) rowView.findViewById(R.id.thumbnail_retry);
					holder.progressLayout = (RelativeLayout) rowView.findViewById(R.id.thumbnail_progress);
					holder.mediaTime = (TextView) rowView.findViewById(R.id.media_time);
					holder.mediaBubble = rowView.findViewById(R.id.media_bubble);
					holder.mediaContainer = (LinearLayout) rowView.findViewById(R.id.media_container);
					holder.mediaStatusIcon = rowView.findViewById(R.id.media_status_icon);
					break;
				case typeRated:
					layoutResId = R.layout.rating_bubble;
					rowView = LayoutInflater.from(context).inflate(layoutResId, viewGroup, false);
					holder.ratingLabel = rowView.findViewById(R.id.rating_label);
					holder.ratingTime = rowView.findViewById(R.id.rating_time);
					holder.ratingContainer = rowView.findViewById(R.id.rating_container);
					holder.ratingBubble = rowView.findViewById(R.id.rating_bubble);
					holder.ratingBar = rowView.findViewById(R.id.rating_bar);
					holder.ratingDetail = (LinearLayout) rowView.findViewById(R.id.rating_detail);
					holder.ratingIcon = (ImageView) rowView.findViewById(R.id.rating_icon);
					break;
				case typeCard:
					layoutResId = R.layout.property_card;
					rowView = LayoutInflater.from(context).inflate(layoutResId, viewGroup, false);
					holder.titleText = (TextView) rowView.findViewById(R.id.prop_title_text);
					holder.descriptionText = (TextView) rowView.findViewById(R.id.prop_desc_text);
					holder.cardLayout = (LinearLayout) rowView.findViewById(R.id.prop_card_layout);
					holder.cardInner = (LinearLayout) rowView.findViewById(R.id.prop_card_inner);
					holder.tagLabel = (TextView) rowView.findViewById(R.id.pt_tag_label);
					holder.priceText = (TextView) rowView.findViewById(R.id.prop_price_text);
					break;
				case typeProp:
					layoutResId = R.layout.chat_listitem_prop;
					rowView = LayoutInflater.from(context).inflate(layoutResId, viewGroup, false);
					holder.titleText = (TextView) rowView.findViewById(R.id.prop_title_text);
					holder.descriptionText = (TextView) rowView.findViewById(R.id.prop_desc_text);
					holder.cardLayout = (LinearLayout) rowView.findViewById(R.id.prop_card_layout);
					holder.cardInner = (LinearLayout) rowView.findViewById(R.id.prop_card_inner);
					holder.tagLabel = (TextView) rowView.findViewById(R.id.pt_tag_label);
					holder.priceText = (TextView) rowView.findViewById(R.id.prop_price_text);
					holder.tableRow = (TableRow) rowView.findViewById(R.id.table_row);
					holder.mediaTime = (TextView) rowView.findViewById(R.id.media_time);
					holder.mediaStatusIcon = rowView.findViewById(R.id.media_status_icon);
					holder.propBubble = (LinearLayout) rowView.findViewById(R.id.prop_bubble);
					holder.footerText = (TextView) rowView.findViewById(R.id.footer_text);
					holder.statusLayout = (LinearLayout) rowView.findViewById(R.id.status_layout);
					holder.contentLayout = (LinearLayout) rowView.findViewById(R.id.text_container);
					holder.bubbleBackground = (LinearLayout) rowView.findViewById(R.id.bubble_background);
					break;
				default:
					layoutResId = R.layout.chat_listitem_fallback;
					rowView = LayoutInflater.from(context).inflate(layoutResId, viewGroup, false);
			}
			// The default branch leaves the holder without views; it is still stored so that
			// recycling finds a holder.
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		MessageEntity entity = getEntity(pos);
		if (entity != null) {
			switch (viewType) {
				case typeText:
					holder.messageText.setText(entity.getMessage());
					Linkify.addLinks(holder.messageText, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);
					// Incoming ("in") messages get a white bubble on the left with 100dp padding
					// on the right; any other direction gets a mint bubble on the right with the
					// padding on the left.
					final int btid = "in".equals(entity.getDir()) ? R.drawable.bubble_white : R.drawable.bubble_mint;
					holder.bubbleLayout.setBackgroundResource(btid);
					holder.bubbleLayout.setGravity(Gravity.RIGHT);
					// Stored as an int, which onLongClick casts back.
					holder.bubbleLayout.setTag(pos);
					int containerGravity = "in".equals(entity.getDir()) ? Gravity.LEFT : Gravity.RIGHT;
					holder.contentLayout.setGravity(containerGravity);
					if ("in".equals(entity.getDir())) {
						holder.contentLayout.setPadding(0, 0, PropertyUtils.dpToPx(context, 100), 0);
						// Incoming messages show the server time stamp, outgoing ones the local
						// time stamp.
						holder.bubbleTime.setText(TimeUtils.formatDateTime(entity.getServerTs()));
						holder.statusIcon.setVisibility(View.GONE);
						holder.messageText.setGravity(Gravity.LEFT);
					} else {
						holder.contentLayout.setPadding(PropertyUtils.dpToPx(context, 100), 0, 0, 0);
						holder.bubbleTime.setText(TimeUtils.formatDateTime(entity.getLocalTs()));
						holder.messageText.setGravity(Gravity.LEFT);
						holder.statusIcon.setVisibility(View.VISIBLE);
						// Outgoing call messages show no status icon.
						if ("call".equals(entity.getMime())) {
							holder.statusIcon.setVisibility(View.GONE);
						} else {
							holder.statusIcon.setVisibility(View.VISIBLE);
							setStatusIcon(entity, holder.statusIcon);
						}
					}
					break;
				case typeImage:

					// Three cases from the message data: a local path shows the file, a remote uri
					// alone offers a download, and neither marks the message -3 and saves that
					// status.
					try {
						JSONObject data = new JSONObject(entity.getData());
						// The thumbnail has no view_tag, so ViewHolder.onClick takes the position
						// stored here for thumbnail taps.
						holder.position = pos;
						String path = null;
						if (data.has("path") && !TextUtils.isEmpty(data.getString("path"))) {
							holder.previewView.setVisibility(View.GONE);
							holder.thumbnailView.setVisibility(View.VISIBLE);
							path = data.getString("path");
							// getString throws when data has no "preview" key; the catch then
							// skips the rest of the try, including the progress toggle below.
							showPreview(Uri.fromFile(new File(path)), data.getString("preview"), holder);
							// Status 7 starts the upload from inside binding. uploadAttachment's
							// onStart moves the status to 3.
							if (entity.getStatus() == 7) {
								uploadAttachment(holder, entity);
							} else if (entity.getStatus() == -2) {
								holder.actionButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_cloud_upload_grey_400_24dp, 0, 0, 0);
								holder.actionButton.setVisibility(View.VISIBLE);
								if (data.has("size")) {
									holder.actionButton.setText(data.getString("size"));
								}
								holder.thumbnailView.setOnClickListener(null);
								holder.actionButton.setTag(R.id.view_tag, pos);
								holder.actionButton.setTag(R.id.view_holder, holder);
								holder.actionButton.setOnClickListener(retryClickListener);
							} else {
								// Any other status lets the thumbnail open the image viewer
								// through the holder.
								holder.thumbnailView.setOnClickListener(holder);
								holder.actionButton.setVisibility(View.GONE);
							}
						} else if (data.has("uri") && !TextUtils.isEmpty(data.getString("uri"))) {
							holder.actionButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_file_download_white_24dp, 0, 0, 0);
							holder.actionButton.setVisibility(View.VISIBLE);
							if (data.has("size")) {
								holder.actionButton.setText(data.getString("size"));
							}
							holder.thumbnailView.setOnClickListener(null);
							holder.actionButton.setTag(R.id.view_tag, pos);
							holder.actionButton.setTag(R.id.view_holder, holder);
							holder.actionButton.setOnClickListener(downloadClickListener);
							showPreview(Uri.parse(data.getString("uri")), data.getString("preview"), holder);
						} else {
							// With neither path nor uri, status -3 is saved so setStatusIcon shows
							// the error icon.
							holder.actionButton.setVisibility(View.GONE);
							entity.setStatus(-3);
							ChatMessageStore.updateMessageStatus(context, -3, entity.getMessageId());
						}
						// Downloads and uploads both set status 3 while they run, so a row bound
						// in that state keeps its spinner.
						if (entity.getStatus() == 3) {
							holder.progressLayout.setVisibility(View.VISIBLE);
						} else {
							holder.progressLayout.setVisibility(View.GONE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					int ctbtid = entity.getDir().equals("in") ? R.drawable.bubble_white : R.drawable.bubble_mint;
					holder.mediaContainer.setBackgroundResource(ctbtid);
					holder.mediaContainer.setGravity(Gravity.RIGHT);
					holder.mediaBubble.setGravity(entity.getDir().equals("in") ? Gravity.LEFT : Gravity.RIGHT);
					if (entity.getDir().equals("in")) {
						holder.mediaBubble.setPadding(0, 0, PropertyUtils.dpToPx(context, 100), 0);
						holder.mediaTime.setText(TimeUtils.formatDateTime(entity.getServerTs()));
						holder.mediaStatusIcon.setVisibility(View.GONE);
					} else {
						holder.mediaBubble.setPadding(PropertyUtils.dpToPx(context, 100), 0, 0, 0);
						holder.mediaTime.setText(TimeUtils.formatDateTime(entity.getLocalTs()));
						holder.mediaStatusIcon.setVisibility(View.VISIBLE);
						setStatusIcon(entity, holder.mediaStatusIcon);
					}
					break;
				case typeRated:
					// Incoming ratings show the message with a star icon and can't be tapped.
					// Outgoing ratings read "label" and "star" from the data and open the rating
					// dialog when tapped.
					final int rtid = "in".equals(entity.getDir()) ? R.drawable.bubble_white : R.drawable.bubble_mint;
					holder.ratingBubble.setTag(R.id.view_tag, pos);
					holder.ratingBubble.setBackgroundResource(rtid);
					holder.ratingBubble.setGravity(Gravity.RIGHT);
					int gravity = "in".equals(entity.getDir()) ? Gravity.LEFT : Gravity.RIGHT;
					holder.ratingContainer.setGravity(gravity);
					if ("in".equals(entity.getDir())) {
						holder.ratingLabel.setText(entity.getMessage());
						holder.ratingLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_stars_orange_400_24dp, 0, 0, 0);
						holder.ratingBubble.setOnClickListener(null);
						holder.ratingContainer.setPadding(0, 0, PropertyUtils.dpToPx(context, 100), 0);
						holder.ratingTime.setText(TimeUtils.formatDateTime(entity.getServerTs()));
						holder.ratingIcon.setVisibility(View.GONE);
						holder.ratingDetail.setVisibility(View.GONE);
					} else {
						holder.ratingLabel.setText(entity.getMessage());
						try {
							// If the data can't be read, the label keeps the message text and the
							// rating bar is not set.
							JSONObject rating = new JSONObject(entity.getData());
							String label = rating.getString("label");
							holder.ratingLabel.setText(label);
							float rate = Float.valueOf(rating.getInt("star"));
							holder.ratingBar.setRating(rate);
						} catch (Exception e) {
							e.printStackTrace();
						}
						holder.ratingLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
						// ViewHolder.onClick reads the position from the view_tag set above.
						holder.ratingBubble.setOnClickListener(holder);
						holder.ratingContainer.setPadding(PropertyUtils.dpToPx(context, 100), 0, 0, 0);
						holder.ratingTime.setText(TimeUtils.formatDateTime(entity.getLocalTs()));
						holder.ratingIcon.setVisibility(View.VISIBLE);
						setStatusIcon(entity, holder.ratingIcon);
						holder.ratingDetail.setVisibility(View.VISIBLE);
					}
					break;
				case typeCard:

					try {
						// A missing description starts a fetch and clears the fields; break leaves
						// the switch from inside the try. The fetch puts at least "{}" into the
						// entity, so the next bind parses it and shows empty fields instead of
						// fetching again.
						if (TextUtils.isEmpty(entity.getPropDesc())) {
							fetchPropertyInfo(pos);
							holder.titleText.setText("");
							holder.descriptionText.setText("");
							holder.tagLabel.setText("");
							holder.priceText.setText("");
							holder.tagLabel.setText("");
							break;
						}
						// Missing keys give empty strings; for "{}" the title and description are
						// blank and the price is hidden.
						JSONObject desc = new JSONObject(entity.getPropDesc());
						String desc_title = "";
						if (desc.has("project")) {
							desc_title = desc.getString("project");
						}
						String desc_text = "";
						if (desc.has("short_description")) {
							desc_text = desc.getString("short_description");
						}
						String priceText = "";
						if (desc.has("price")) {
							priceText = desc.getString("price");
						}
						holder.titleText.setText(desc_title);
						holder.descriptionText.setText(AppUtils.urlDecode(desc_text));
						holder.cardLayout.setTag(R.id.view_tag, pos);
						holder.cardLayout.setOnClickListener(propertyClickListener);
						if (!TextUtils.isEmpty(priceText)) {
							holder.priceText.setText(AppUtils.urlDecode(priceText));
							holder.priceText.setVisibility(View.VISIBLE);
						} else {
							holder.priceText.setVisibility(View.GONE);
						}
						// ':' is checked first, so a chat id such as "a:b#c" is tagged Inventory;
						// an id with neither sign gets no tag.
						if (entity.getChatId().contains(":")) {
							holder.tagLabel.setText("Inventory");
							holder.tagLabel.setTextColor(context.getResources().getColor(R.color.color_green));
						} else if (entity.getChatId().contains("#")) {
							holder.tagLabel.setText("Requirement");
							holder.tagLabel.setTextColor(context.getResources().getColor(R.color.color_orange));
						} else {
							holder.tagLabel.setText("");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case typeProp:
					try {
						// Same content binding as the card, plus direction styling: incoming rows
						// show the status layout and the server time, outgoing rows a status icon
						// and the local time.
						holder.propBubble.setBackgroundResource(entity.getDir().equals("in") ? R.drawable.bubble_white : R.drawable.bubble_mint);
						holder.propBubble.setGravity(Gravity.RIGHT);
						holder.contentLayout.setGravity(entity.getDir().equals("in") ? Gravity.LEFT : Gravity.RIGHT);
						if (entity.getDir().equals("in")) {
							holder.mediaTime.setText(TimeUtils.formatDateTime(entity.getServerTs()));
							holder.mediaStatusIcon.setVisibility(View.GONE);
							holder.bubbleBackground.setBackgroundResource(R.drawable.bubble_2sided_white);
							holder.statusLayout.setVisibility(View.VISIBLE);
						} else {
							holder.mediaTime.setText(TimeUtils.formatDateTime(entity.getLocalTs()));
							holder.mediaStatusIcon.setVisibility(View.VISIBLE);
							holder.bubbleBackground.setBackgroundResource(R.drawable.bubble_2sided_mint);
							setStatusIcon(entity, holder.mediaStatusIcon);
							holder.statusLayout.setVisibility(View.GONE);
						}
						// As for cards, this fetch runs only while the description is empty, and
						// the styling above is already applied before break.
						if (TextUtils.isEmpty(entity.getPropDesc())) {
							fetchPropertyInfo(pos);
							holder.titleText.setText("");
							holder.descriptionText.setText("");
							holder.tagLabel.setText("");
							holder.priceText.setText("");
							holder.tagLabel.setText("");
							break;
						}
						JSONObject desc = new JSONObject(entity.getPropDesc());
						String desc_title = "";
						if (desc.has("project")) {
							desc_title = desc.getString("project");
						}
						String desc_text = "";
						if (desc.has("short_description")) {
							desc_text = desc.getString("short_description");
						}
						String priceText = "";
						if (desc.has("price")) {
							priceText = desc.getString("price");
						}
						holder.titleText.setText(desc_title);
						holder.descriptionText.setText(AppUtils.urlDecode(desc_text));
						holder.cardLayout.setTag(R.id.view_tag, pos);
						holder.cardLayout.setOnClickListener(propertyClickListener);
						if (!TextUtils.isEmpty(priceText)) {
							holder.priceText.setText(AppUtils.urlDecode(priceText));
							holder.priceText.setVisibility(View.VISIBLE);
						} else {
							holder.priceText.setVisibility(View.GONE);
						}
						if (entity.getChatId().contains(":")) {
							holder.tagLabel.setText("Inventory");
							holder.tagLabel.setTextColor(context.getResources().getColor(R.color.color_green));
						} else if (entity.getChatId().contains("#")) {
							holder.tagLabel.setText("Requirement");
							holder.tagLabel.setTextColor(context.getResources().getColor(R.color.color_orange));
						} else {
							holder.tagLabel.setText("");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
			}
		}
		return rowView;
	}

	/**
	 * previewPath is what ViewHolder.onLoadFailed decodes and shows if the full image can't be
	 * loaded.
	 */
	private void showPreview(Uri uri, String preview, ViewHolder holder) {
		holder.previewPath = preview;
		GlideImageLoader.GlideWrapperBuilder request = new GlideImageLoader.GlideWrapperBuilder(uri, holder.thumbnailView, context);
		request.setThumbnail(true);
		request.load();
	}

	/**
	 * Posts the message's chat id to /chat/getinfo and stores the returned description on the
	 * message at the given position, then binds all rows again. The request tag matches the path,
	 * which onResponse checks.
	 */
	private void fetchPropertyInfo(final int position) {
		JSONObject params = BroexApp.getAuthParams();
		try {
			params.put("cid", messages.get(position).getChatId());
			new ApiRequestSender(context).sendRequest("/chat/getinfo", params, null, "/chat/getinfo", Request.Priority.HIGH, "default", new ApiCallback() {
				@Override
				public <T> void onStart(ApiResponse<T> apiResponse) {

				}

				@Override
				public <T> void onResponse(ApiResponse<T> apiResponse) {
					try {
						JSONObject resp = new JSONObject(apiResponse.getResponseBody());
						if ("/chat/getinfo".equals(apiResponse.getTag())) {
							JSONObject desc = new JSONObject();
							String status = resp.getString("status");
							// On success the "desc" object, or "{}" when the reply has none, is
							// saved and set. Any other status sets "{}" only in memory, so after a
							// reload from the store the fetch runs again.
							if ("success".equals(status)) {
								JSONObject repObj = resp.getJSONObject("resp");
								if (repObj.has("desc")) {
									desc = repObj.getJSONObject("desc");
								}
								ChatMessageStore.updatePropDesc(BroexApp.getAppContext(), desc.toString(), messages.get(position).getMessageId());
								messages.get(position).setPropDesc(desc.toString());
								notifyDataSetChanged();
							} else {
								messages.get(position).setPropDesc(new JSONObject().toString());
								notifyDataSetChanged();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ErrorReporter.logException(e);
					}
				}

				@Override
				public <T> void onFailure(ApiResponse<T> apiResponse) {
					// A failed request also sets "{}" in memory, which stops getView from asking
					// again for this entity.
					messages.get(position).setPropDesc(new JSONObject().toString());
					notifyDataSetChanged();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			ErrorReporter.logException(e);
		}
	}

	/**
	 * Shows a dialog that offers only copying (the report button is hidden) for the text of the
	 * bubble's first child. Returning false leaves the long-click event unconsumed.
	 */
	@Override
	public boolean onLongClick(View v) {
		LinearLayout layout = (LinearLayout) v;
		TextView child = (TextView) layout.getChildAt(0);
		final String message = child.getText().toString();
		int position = (int) v.getTag();
		longPressDialog = new Dialog(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
		longPressDialog.setContentView(R.layout.long_press_dialog);
		TextView copyButton = longPressDialog.findViewById(R.id.copy_button);
		TextView reportButton = longPressDialog.findViewById(R.id.report_button);
		reportButton.setVisibility(View.GONE);
		copyButton.setOnClickListener(copyClickListener);
		copyButton.setTag(message);
		longPressDialog.show();
		return false;
	}

	/**
	 * Loads the image at the data's "path" as a scaled bitmap and posts it as JPEG bytes named
	 * "image.jpeg" to upload_url. No network, a missing path, a null bitmap, a failed or
	 * non-success reply and any exception all end in markUploadFailed.
	 */
	private void uploadAttachment(final ViewHolder holder, final MessageEntity entity) {
		if (AppUtils.isNetworkAvailable(context)) {
			try {
				JSONObject data = new JSONObject(entity.getData());
				String path = data.getString("path");
				Bitmap bitmap = ImageUtils.loadScaledBitmap(path);
				if (bitmap != bitmap) {
					bitmap.recycle();
				}
				if (bitmap != null) {
					final Pair<String, byte[]> binaryParams = new Pair<>("image.jpeg", ImageUtils.bitmapToJpegBytes(bitmap));
					final Context ctx = context;
					final String fileSource = path;
					// The request is tagged with the file path. This lets the retry button cancel
					// it through VolleyRequestManager using the same value.
					new ApiRequestSender(context).sendRequest(ctx.getString(R.string.upload_url), null, binaryParams, fileSource, Request.Priority.IMMEDIATE, "default", new ApiCallback() {
						@Override
						public <T> void onStart(ApiResponse<T> apiResponse) {
							holder.actionButton.setVisibility(View.GONE);
							holder.progressLayout.setVisibility(View.VISIBLE);
							entity.setStatus(3);
							holder.retryButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									VolleyRequestManager.getInstance(context).cancelRequests(fileSource);
									markUploadFailed(holder, entity);
								}
							});
						}

						@Override
						public <T> void onResponse(ApiResponse<T> apiResponse) {
							try {
								JSONObject resp = new JSONObject(apiResponse.getResponseBody());
								String status = resp.getString("status");
								// On success the returned file_url becomes the data's "uri", the
								// local time stamp becomes now and the status -1; both data and
								// status are saved before rows are bound again.
								if ("success".equals(status)) {
									String file_url = resp.getString("file_url");
									JSONObject data = new JSONObject(entity.getData());
									data.put("uri", file_url);
									entity.setData(data.toString());
									entity.setLocalTs(TimeUtils.now());
									entity.setStatus(-1);
									ChatMessageStore.updateMessageData(context, entity.getData(), entity.getMessageId());
									ChatMessageStore.updateMessageStatus(context, entity.getStatus(), entity.getMessageId());
									notifyDataSetChanged();
									// The XMPP service is told only while its static connection
									// exists; syncWithService checks this again.
									if (OkuXmppService.connection != null) {
										syncWithService(entity);
									}
								} else {
									markUploadFailed(holder, entity);
								}
							} catch (Exception e) {
								markUploadFailed(holder, entity);
							}
						}

						@Override
						public <T> void onFailure(ApiResponse<T> apiResponse) {
							markUploadFailed(holder, entity);
						}
					});
				} else {
					if (context != null) {
						Toast.makeText(context, "Upload fail, please try again.", Toast.LENGTH_SHORT).show();
					}
					markUploadFailed(holder, entity);
				}
			} catch (Exception e) {
				markUploadFailed(holder, entity);
			}
		} else {
			markUploadFailed(holder, entity);
		}
	}

	/**
	 * Status -2 is saved and rows are bound again, which shows the upload icon and retry listener;
	 * the holder is also updated directly for the current row.
	 */
	private void markUploadFailed(ViewHolder holder, MessageEntity entity) {
		entity.setStatus(-2);
		ChatMessageStore.updateMessageStatus(context, -2, entity.getMessageId());
		notifyDataSetChanged();
		holder.progressLayout.setVisibility(View.GONE);
		holder.actionButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Starts the XMPP service with event 2. On API 26 and above, when isSessionActive returns
	 * false, it uses startForegroundService, since Android limits plain background service starts
	 * from that level on.
	 */
	private void syncWithService(MessageEntity entity) {
		if (OkuXmppService.connection != null) {
			Intent serviceIntent = new Intent(BroexApp.getAppContext(), OkuXmppService.class);
			serviceIntent.putExtra("event", 2);
			if (!BroexApp.isSessionActive() && Build.VERSION.SDK_INT >= 26) {
				BroexApp.getAppContext().startForegroundService(serviceIntent);
			} else {
				BroexApp.getAppContext().startService(serviceIntent);
			}
		}
	}

	private void setStatusIcon(MessageEntity entity, ImageView statusView) {
		// -1, -2 and 3 show a timer, SERVER_TO_CLIENT a tick, CLIENT_TO_CLIENT a double tick, READ a
		// blue double tick, and -3 an error. Any other status, such as 7, leaves the previous
		// background in place.
		if (entity.getStatus() == -1 || entity.getStatus() == -2 || entity.getStatus() == 3) {
			statusView.setBackground(context.getResources().getDrawable(R.drawable.ic_timer_white_24dp));
		} else if (entity.getStatus() == MessageEntity.SERVER_TO_CLIENT) {
			statusView.setBackground(context.getResources().getDrawable(R.drawable.ic_tick_white_14dp));
		} else if (entity.getStatus() == MessageEntity.CLIENT_TO_CLIENT) {
			statusView.setBackground(context.getResources().getDrawable(R.drawable.ic_doubletick_white_14dp));
		} else if (entity.getStatus() == MessageEntity.READ) {
			statusView.setBackground(context.getResources().getDrawable(R.drawable.ic_doubletick_blue_14dp));
		} else if (entity.getStatus() == -3) {
			statusView.setBackground(context.getResources().getDrawable(R.drawable.ic_error_grey_24dp));
		}
	}

	/**
	 * Holds the views of all five layouts, though each row sets only those of its own type and the
	 * rest stay null. It is also the click listener for thumbnails and outgoing rating bubbles,
	 * and an image-load listener whose failure path falls back to the preview.
	 */
	class ViewHolder implements View.OnClickListener, GlideImageLoader.ImageLoadListener {
		int position;
		TextView messageText;
		TextView bubbleTime;
		LinearLayout contentLayout;
		LinearLayout bubbleLayout;
		ImageView statusIcon;
		ImageView thumbnailView;
		ImageView previewView;
		public String previewPath;
		Button actionButton;
		ImageButton retryButton;
		RelativeLayout progressLayout;
		TextView mediaTime;
		LinearLayout mediaBubble;
		LinearLayout mediaContainer;
		ImageView mediaStatusIcon;
		TextView ratingLabel;
		TextView ratingTime;
		LinearLayout ratingContainer;
		LinearLayout ratingBubble;
		LinearLayout ratingDetail;
		ImageView ratingIcon;
		LinearLayout cardLayout;
		LinearLayout cardInner;
		TextView titleText;
		TextView descriptionText;
		TextView priceText;
		TextView tagLabel;
		TableRow tableRow;
		TextView footerText;
		LinearLayout propBubble;
		LinearLayout statusLayout;
		LinearLayout bubbleBackground;
		RatingBar ratingBar;

		private ViewHolder() {
		}

		@Override
		public void onClick(View v) {
			// Thumbnails carry no view_tag, so they use the position stored during binding; the
			// rating bubble carries its position in view_tag.
			if (v.getId() != R.id.thumbnail_view) {

				position = Integer.parseInt(v.getTag(R.id.view_tag).toString());
			}
			MessageEntity entity = messages.get(position);
			if (v.getId() == R.id.rating_bubble) {
				JSONObject rated = null;
				try {
					// Data that can't be parsed leaves rated null, which is passed on to
					// showRatingDialog as it is.
					rated = new JSONObject(entity.getData());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				((OkuMessageActivity) context).showRatingDialog(rated);
			} else {
				try {
					// Opens the image viewer for the data's local path through the context, which
					// must implement ViewCreatedListener; a missing path shows a toast instead.
					JSONObject data = new JSONObject(entity.getData());
					String path = data.getString("path");
					Bundle bundle = new Bundle();
					bundle.putString("chatId", entity.getUserId());
					bundle.putString("filePath", path);
					ImageViewerFragment fragment = new ImageViewerFragment();
					ViewCreatedListener viewCreatedListener = (ViewCreatedListener) context;
					viewCreatedListener.onViewReady(v, bundle, fragment);
				} catch (JSONException e) {
					if (context != null) {
						Toast.makeText(context, "Failed to open, Please try later.", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}

		@Override
		public void onResourceReady(Object result) {

		}

		@Override
		public void onLoadFailed() {
			// An empty preview leaves both views as they are; otherwise the decoded preview
			// replaces the thumbnail.
			if (!TextUtils.isEmpty(previewPath)) {
				Bitmap bitmap = ImageUtils.decodeBase64Image(previewPath);
				BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), bitmap);
				thumbnailView.setVisibility(View.GONE);
				previewView.setVisibility(View.VISIBLE);
				previewView.setBackground(bitmapDrawable);
			}
		}
	}
}

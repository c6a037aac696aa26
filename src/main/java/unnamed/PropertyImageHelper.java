/*
 * Drives the image button of a property view. For inventory properties, refreshImages fetches
 * image URLs first when PropertyImageSync reports that a sync is needed and the network is up, and
 * otherwise shows the current state directly. showImageUi then updates the label and, for the
 * user's own property, advances a stored counter and shows the add-images tutorial. onLabelClick
 * maps the label text back to an action, so its strings must match those set in updateLabel.
 */
package unnamed;

import android.content.Context;

import in.oku.entity.PropertyEntity;

import java.lang.ref.WeakReference;

public class PropertyImageHelper {

    protected PropertyEntity property;
    protected Context context;
    /**
     * Held weakly so the helper does not keep the view alive; getView returns null once the view
     * has been collected.
     */
    protected WeakReference<PropertyViewCallbacks> viewRef;

    public PropertyImageHelper(final PropertyEntity property, Context context,
                               PropertyViewCallbacks view) {
        this.property = property;
        this.context = context;
        viewRef = new WeakReference<>(view);
    }

    public void refreshImages() {
        // Properties without the "inventory" type, and null properties, are left untouched.
        if (property != null && property.getMType() != null && property.getMType()
                .equals("inventory")) {
            if (new PropertyImageSync(property).needsImageSync()) {

                // With no network, nothing happens and the label is not updated.
                if (AppUtils.isNetworkAvailable(context)) {
                    ImageUrlFetcher imageFetcher = new ImageUrlFetcher(
                            property.getImagesEntityList(), context, new ImageFetchListener() {
                        @Override
                        public void onSuccess() {
                            showImageUi();
                        }

                        @Override
                        public void onFailure() {
                        }
                    });
                    imageFetcher.setMyProperty(property.isMyProperty());
                    imageFetcher.setPropId(property.getPropId());
                    imageFetcher.setPropertyId(property.getId());
                    imageFetcher.fetchImages();
                }
            } else {
                showImageUi();
            }
        }
    }

    private void showImageUi() {
        // Updates only active properties (isActive == 1), and only while the view is still alive.
        if (property.getIsActive() == 1 && getView() != null) {
            updateLabel();

            if (property.isMyProperty()) {
                updateAiCounter();
            }
        }
    }

    public void updateLabel() {
        // Zero images gives "Add Images" for the user's own property and "Request Image" for
        // others; 1 gives "1 Image"; 3 gives "3 Images".
        int count = property.getImagesEntityList().size();
        String txt;
        if (count > 0) {
            if (count == 1) {
                txt = "1 Image";
            } else {
                txt = count + " Images";
            }
        } else {
            if (!property.isMyProperty()) {
                txt = "Request Image";
            } else {
                txt = "Add Images";
            }
        }

        // getView() is used without a null check here, so callers of this public method must make
        // sure the view is still alive.
        getView().setImageButtonText(txt);
    }

    /**
     * Handles a click on the image label.
     *
     * @param txt : current text of the label
     */
    public void onLabelClick(CharSequence txt) {
        // Null text is ignored. Text other than the two exact labels, such as "3 Images", opens
        // the grid.
        if (txt != null) {
            if ("Request Image".equals(txt)) {
                getView().onRequestImages();
            } else if ("Add Images".equals(txt)) {
                getView().openImageSelection();
            } else {
                getView().openImageGrid();
            }
        }
    }

    private void updateAiCounter() {
        // An absent "ai" key reads as 10, which leaves it unchanged. A value of 2 becomes 3. A
        // value of 4 removes the key, so the next read is 10 again. Values of 5 or more are left
        // alone.
        int aiCounter = PrefDataHandler.getInstance().getPrefs().getInt("ai", 10);
        if (aiCounter < 5) {
            if (aiCounter == 4) {
                PrefDataHandler.getInstance().getEditor().remove("ai");
                PrefDataHandler.getInstance().getEditor().commit();
            } else {
                PrefDataHandler.getInstance().getEditor().putInt("ai", aiCounter + 1);
                PrefDataHandler.getInstance().getEditor().commit();
            }
        }

        // The tutorial is shown on every call, whatever the counter value.
        getView().showAddImagesTutorial();
    }

    protected PropertyViewCallbacks getView() {
        if (viewRef == null) {
            return null;
        }
        return viewRef.get();
    }
}

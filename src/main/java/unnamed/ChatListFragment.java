package unnamed;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.squareup.otto.Subscribe;

import com.google.firebase.analytics.FirebaseAnalytics;

import in.oku.UIcomponent.OkuDownListView;
import in.oku.broex.BroexApp;
import in.oku.broex.OkuMessageActivity;
import in.oku.entity.ChatEntity;
import in.oku.events.ChatEvent;
import in.oku.events.DashboardEvent;

import java.util.ArrayList;

public class ChatListFragment extends BaseFragment {

    private OkuDownListView listView;
    private ChatListAdapter adapter;

    //Acts as a holder for already loaded chats
    private ArrayList<ChatEntity> chats = new ArrayList<>();

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

            firebaseAnalytics.logEvent("chat_thread_click", (Bundle)null);

            //Clicked recipient
            ChatEntity chatEntity = (ChatEntity)parent.getAdapter().getItem(position);

            TextView txtDot = (TextView)view.findViewById(R.id.txtNotifyDot);
            txtDot.setVisibility(View.GONE);
            chatEntity.setUnRead(0);

            Bundle bundle = new Bundle();
            bundle.putString("source", "chatList");
            bundle.putString("propertyAge", TimeUtils.daysSince(chatEntity.getChatTimestamp()));
            bundle.putParcelable("entity", chatEntity);

            Intent intent = new Intent(getActivity(), OkuMessageActivity.class);
            intent.putExtras(bundle);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.fade_out);
        }
    };


    private AdapterView.OnItemLongClickListener itemLongClickListener = new  AdapterView.OnItemLongClickListener(){
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

            final ChatEntity chatEntity = chats.get(position);

            final Dialog customDialog = new Dialog(getActivity(),
                    android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
            customDialog.setContentView(R.layout.remove_chat_layout);
            TextView infoText = (TextView)customDialog.findViewById(R.id.info_text);
            infoText.setVisibility(View.GONE);
            TextView removeText = (TextView)customDialog.findViewById(R.id.remove_text);
            removeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int totalUnread = ChatDao.getTotalUnread(getActivity());
                    int finalTotalUnread = totalUnread - chatEntity.getUnRead();
                    if(finalTotalUnread<= 0){
                        AppState.headerTextView.setVisibility(View.GONE);
                    }
                    AppState.headerTextView.setText(String.valueOf(finalTotalUnread));
                    ChatDao.deleteChat(getActivity(), chatEntity.getUserId());
                    ArrayList<String> removedMessages = ChatMessageStore.removeUserMessages(getActivity(), chatEntity.getUserId());
                    if(AppState.selectedFilters!=null){
                        AppState.selectedFilters.removeAll(removedMessages);
                    }
                    chats.remove(chatEntity);
                    if(AppState.citySuggestions!=null) {
                        AppState.citySuggestions.remove(chatEntity.getUserId());
                    }
                    BroexApp.eventBus.post(new DashboardEvent("refresh"));
                    adapter.notifyDataSetChanged();
                    customDialog.dismiss();
                }
            });
            customDialog.show();
            return true;
        }
    };

    public ChatListFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.chat_list_layout, container, false);

        int totalUnread = ChatDao.getTotalUnread(getActivity());
        if(totalUnread > 0) {
            if(AppState.headerTextView!=null) {
                if(totalUnread>99){

                    AppState.headerTextView.setText(String.valueOf(99) + "+");
                }else {
                    AppState.headerTextView.setText(String.valueOf(totalUnread));
                }
                AppState.headerTextView.setVisibility(View.VISIBLE);
            }
        }else{
            if(AppState.headerTextView!=null) {
                AppState.headerTextView.setVisibility(View.GONE);
            }
        }

        listView = (OkuDownListView) view.findViewById(R.id.chatListView);
        LinearLayout emptyList = (LinearLayout) view.findViewById(R.id.empty_layout);

        Button inviteContacts = (Button) view.findViewById(R.id.reach_contact_btn);
        inviteContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("source", "m");
                okuListener.onViewReady(v, bundle, new InviteContactsFragment());

            }
        });

        listView.setEmptyView(emptyList);

        //Adding all chats to thie holder
        chats.addAll(loadChats(0));

        adapter = new ChatListAdapter(getActivity(), chats, ImageCacheManager.getInstance().getCachedImageLoader(getActivity()));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnItemLongClickListener(itemLongClickListener);

        listView.setOnLoadMoreListener(new OkuDownListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                LoadChatsTask loadChatsTask = new LoadChatsTask();
                loadChatsTask.execute();
            }
        });

        return view;
    }

    @Override
    public void loadData() {
        super.loadData();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    @Subscribe
    public void chatEvent(ChatEvent chatEvent) {

        ChatEntity entity = chatEvent.getChatEntity();
        boolean isInitial = chatEvent.isInitial();
        String action = chatEvent.getAction();

        int totalUnread = ChatDao.getTotalUnread(getActivity());
        if(totalUnread!=0) {
            if(totalUnread>99){
                AppState.headerTextView.setText(String.valueOf(99) + "+");
            }else {
                AppState.headerTextView.setText(String.valueOf(totalUnread));
            }
            AppState.headerTextView.setVisibility(View.VISIBLE);
        }else{
            AppState.headerTextView.setVisibility(View.GONE);
        }

        if(entity==null) {
            adapter.notifyDataSetChanged();
        }else if("refresh".equals(action)){
            for(ChatEntity chat: chats){
                if(chat.getUserId().equals(entity.getUserId())) {
                    chat.setUnRead(0);
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }else {
            if(isInitial && AppState.citySuggestions != null && !AppState.citySuggestions.contains(entity.getUserId()))
                AppState.citySuggestions.add(entity.getUserId());
            else {
                for (ChatEntity chat : chats) {
                    if (chat.equals(entity)) {
                        chats.remove(chat);
                        break;
                    }
                }
            }
            //Inserting this chat at the top
            chats.add(0, entity);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Retrieves a page of chats, skipping the given number of chats
     */
    private ArrayList<ChatEntity> loadChats(int skip) {
        return ChatDao.getChatPage(getActivity(), skip);
    }


    /**
     * An support Task to load Chats
     */
    class LoadChatsTask extends AsyncTask<Void, Void, ArrayList<ChatEntity>> {

        protected ArrayList<ChatEntity> loadChats(Void... params) {
            if (this.isCancelled())
                return null;

            return ChatListFragment.this.loadChats(chats.size());
        }

        protected void onChatsLoaded(ArrayList<ChatEntity> chatEntities) {
            if (chatEntities != null && !chatEntities.isEmpty()) {
                chats.addAll(chatEntities);
            }
            adapter.notifyDataSetChanged();
            listView.finishLoading();
        }

        @Override
        protected void onCancelled() {
            listView.finishLoading();
        }

        @Override
        protected ArrayList<ChatEntity> doInBackground(Void... params) {
            return this.loadChats(params);
        }

        @Override
        protected void onPostExecute(ArrayList<ChatEntity> chatEntities) {
            this.onChatsLoaded(chatEntities);
        }
    }
}

/*
 * Runs a consultation chat screen: the message history is fetched page by page with a lastId
 * cursor, new messages are polled every five seconds through a Handler, and typed text is posted
 * to the server. The first successful history page seeds a separate poll cursor, checkLastId, and
 * starts the polling chain; onPause and onResume stop and restart it, and onDestroy ends it. Each
 * request runs on the io scheduler, its reply is handled on the main thread, and the parsed result
 * goes to a Subscriber that adds messages to the shared adapter. Selected messages can be deleted
 * or copied from the options menu.
 */
package com.evvabex.healthy.ui.chatroom;

import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.convert.StringConvert;
import com.lzy.okgo.model.Response;
import com.lzy.okrx.adapter.ObservableResponse;
import com.evvabex.healthy.R;
import com.evvabex.healthy.ui.Main;
import com.evvabex.healthy.ui.chatroom.chat.model.Message;
import com.evvabex.healthy.ui.chatroom.chat.model.User;
import com.evvabex.healthy.ui.chatroom.chatview.messages.MessageInput;
import com.evvabex.healthy.ui.chatroom.chatview.messages.MessagesList;
import com.evvabex.healthy.ui.chatroom.chatview.messages.MessagesListAdapter;
import com.evvabex.healthy.ui.user.UserLogic;
import com.evvabex.libcore.utils.MTimeTool;
import com.evvabex.libcore.utils.MToastTool;
import com.evvabex.libcore.utils.netapi.ApiUrlConfig;
import com.evvabex.libcore.utils.netapi.HttpHeaderTool;
import com.evvabex.libcore.utils.netapi.RetrofitUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ConsultingMessageActivity extends Main implements
        View.OnClickListener,
        MessagesListAdapter.OnMessageLongClickListener<Message>,
        MessageInput.InputListener,
        MessageInput.AttachmentsListener,
        MessagesListAdapter.SelectionListener,
        MessagesListAdapter.OnLoadMoreListener {

    /**
     * Once the list holds this many items, onLoadMore asks for no further history pages.
     */
    private static final int TOTAL_MESSAGES_COUNT = 1000;
    /**
     * Passed to the adapter; sendUser is built with the same id "0", while replies use a user with
     * id "1".
     */
    protected final String senderId;
    /**
     * History paging cursor sent with each loadMessages request; 0 means no page has loaded yet,
     * and each successful page replaces it with the response's lastId.
     */
    private long lastId = 0;
    /**
     * Set by onDestroy so a poll message still delivered afterwards neither requests nor queues
     * another.
     */
    private boolean stopThread;
    /**
     * Kept from onSelectionChanged so onBackPressed can clear a selection before leaving.
     */
    private int selectionCount;
    private Date lastLoadedDate;
    protected MessagesListAdapter<Message> messagesAdapter;
    private MessagesList messagesList;
    /**
     * onSelectionChanged reads this, so onCreateOptionsMenu must have stored it before any
     * selection callback arrives.
     */
    private Menu menu;

    private User sendUser;
    /**
     * Built once from the first reply entry seen and reused, so later entries' reply names and
     * icons are not read.
     */
    private User replyUser;//后端回复的用户

    /**
     * Kept so a successful send can clear the typed text.
     */
    MessageInput mMessageInput;

    public ConsultingMessageActivity() {
        this.senderId = "0";
        stopThread = false;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView titleTxt = findViewById(R.id.titleTxt);
        titleTxt.setText("咨询");
        userUid = UserLogic.getUserUid();
        sendUser = new User("0", UserLogic.getUserNick(), UserLogic.getUserIcon(), true);
        // initViews must run before loadMessages, because the response handlers add to
        // messagesAdapter, which initViews creates.
        initViews();
        loadMessages();
    }

    private void initViews() {
        findViewById(R.id.goBackBtn).setOnClickListener(this);
        messagesList = findViewById(R.id.messagesList);
        initAdapter();

        MessageInput input = findViewById(R.id.input);
        input.setInputListener(this);
        input.setAttachmentsListener(this);
        mMessageInput = input;
    }

    /**
     * 发送消息
     */
    private void sendMessage(String content) {
        // On errno 0 the echoed "message" object becomes an outgoing message at the start of the
        // list and the input is cleared; any other reply or error leaves the text in the input for
        // another try.
        Subscriber<JSONObject> subscriber = new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(JSONObject jsonResult) {
                if (jsonResult != null) {
                    int errno = jsonResult.optInt("errno");
                    if (errno == 0) {
                        JSONObject dataObj = jsonResult.optJSONObject("message");

                        // dateline arrives in seconds, so 12 becomes 12000 ms before conversion.
                        Date date = MTimeTool.milliseconds2Date(dataObj.optLong("dateline") * 1000);
                        Message message = new Message(dataObj.optString("id"), sendUser, dataObj.optString("content"), date);
                        messagesAdapter.addToStart(message, true);
                        mMessageInput.getInputEditText().setText("");
                    }
                }
            }
        };
        // The raw body string is handed to RetrofitUtils.flatStrResponse, whose JSONObject output
        // feeds the subscriber above; transport errors reach it through newErrorAction.
        OkGo.<String>post(ApiUrlConfig.MY_MESSAGE_SEND_URL)
                .params("content", content)
                .converter(new StringConvert())
                .headers(HttpHeaderTool.getCommonHttpHeaders())
                .adapt(new ObservableResponse<String>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Response<String>>() {
                    @Override
                    public void call(Response<String> stringResponse) {
                        RetrofitUtils.flatStrResponse(stringResponse.body()).subscribe(subscriber);
                    }
                }, RetrofitUtils.newErrorAction(subscriber));
    }

    @Override
    public boolean onSubmit(CharSequence input) {
        // A 300-character message is sent; 301 characters shows a toast and sends nothing.
        if (input.toString().length() > 300) {
            MToastTool.error("消息内容不可以超过300字哦！");
        } else {
            sendMessage(input.toString());
        }
        return false;
    }

    @Override
    public void onAddAttachments() {
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        getMenuInflater().inflate(R.menu.chat_actions_menu, menu);
        // Calling it with 0 hides both delete and copy until something is selected.
        onSelectionChanged(0);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_delete:
                messagesAdapter.deleteSelectedMessages();
                break;
            case R.id.action_copy:
                // The formatter turns each selected message into one text line before copying.
                messagesAdapter.copySelectedMessagesText(this, getMessageStringFormatter(), true);
                break;
        }
        return true;
    }

    @Override
    public void onMessageLongClick(Message message) {
    }

    private void initAdapter() {
        messagesAdapter = new MessagesListAdapter<>(senderId);
        messagesAdapter.setOnMessageLongClickListener(this);
        messagesAdapter.setLoadMoreListener(this);
        messagesAdapter.enableSelectionMode(this);
        messagesList.setAdapter(messagesAdapter);
    }

    /**
     * With a selection active, back only clears it; a second back then leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (selectionCount == 0) {
            super.onBackPressed();
        } else {
            messagesAdapter.unselectAllItems();
        }
    }

    public void onLoadMore(int page, int totalItemsCount) {
        // onLoadMore stops loading pages once the list holds 1000 items. lastId 0 means the first
        // page was empty: there is no older page, and asking for page 0 again would repeat it.
        if (totalItemsCount < TOTAL_MESSAGES_COUNT && lastId != 0) {
            loadMessages();
        }
    }

    @Override
    public void onSelectionChanged(int count) {
        this.selectionCount = count;
        menu.findItem(R.id.action_delete).setVisible(count > 0);
        menu.findItem(R.id.action_copy).setVisible(count > 0);
    }

    /**
     * Poll cursor for getMsgList, seeded from the first history page's firstId and then replaced
     * by each poll response's lastId.
     */
    private long checkLastId = 0;
    private String userUid;

    /**
     * 请求消息列表
     */
    protected void loadMessages() {

        // A response lastId of -1 is ignored entirely: neither cursor moves and no messages are
        // parsed. The lastId == 0 test runs before lastId is overwritten, so polling starts only
        // after the first page. Example: lastId 0, response lastId 57 and firstId 80 give
        // checkLastId 80, start polling, and the next page request sends 57.
        Subscriber<JSONObject> subscriber = new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(JSONObject jsonResult) {
                if (jsonResult != null) {
                    int errno = jsonResult.optInt("errno");
                    if (errno == 0) {
                        long tempLastId = jsonResult.optLong("lastId");
                        if (tempLastId != -1) {
                            // 首次加载后开始轮询新消息
                            if (lastId == 0) {
                                checkLastId = jsonResult.optLong("firstId");
                                startLoop(LOOP_WHAT_PERSON, CURRENT_INTERVAL);
                            }
                            lastId = tempLastId;
                            parseData(jsonResult.optJSONArray("messages"));
                        }
                    }
                }
            }
        };
        OkGo.<String>post(ApiUrlConfig.MY_MESSAGE_LIST_URL)
                .params("lastId", String.valueOf(lastId))
                .converter(new StringConvert())
                .headers(HttpHeaderTool.getCommonHttpHeaders())
                .adapt(new ObservableResponse<String>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Response<String>>() {
                    @Override
                    public void call(Response<String> stringResponse) {
                        RetrofitUtils.flatStrResponse(stringResponse.body()).subscribe(subscriber);
                    }
                }, RetrofitUtils.newErrorAction(subscriber));
    }

    /**
     * 解析数据
     *
     * @param dataArr
     */
    private void parseData(JSONArray dataArr) {
        // type 0 entries are shown as the user's own messages and any other type as the reply
        // user's; the page is appended with addToEnd after the messages already shown.
        if (dataArr == null || dataArr.length() == 0)
            return;
        int length = dataArr.length();
        ArrayList<Message> messages = new ArrayList<Message>();
        Date date;

        for (int i = 0; i < length; i++) {
            JSONObject dataObj = dataArr.optJSONObject(i);
            date = MTimeTool.milliseconds2Date(dataObj.optLong("dateline") * 1000);
            int type = dataObj.optInt("type");
            Message message;
            if (type == 0) {
                message = new Message(dataObj.optString("id"), sendUser, dataObj.optString("content"), date);
                messages.add(message);
            } else {
                if (replyUser == null) {
                    replyUser = new User("1", dataObj.optString("replyUserName"), dataObj.optString("replyUserIcon"), true);
                }
                message = new Message(dataObj.optString("id"), replyUser, dataObj.optString("content"), date);
                messages.add(message);
            }
        }
        messagesAdapter.addToEnd(messages, false);
    }

    /**
     * Produces lines such as "name: hello (yyyy-MM-dd)", using "[attachment]" when a message has
     * no text.
     */
    private MessagesListAdapter.Formatter<Message> getMessageStringFormatter() {
        return new MessagesListAdapter.Formatter<Message>() {
            @Override
            public String format(Message message) {
                String createdAt = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                        .format(message.getCreatedAt());
                String text = message.getText();
                if (text == null) text = "[attachment]";
                return String.format(Locale.getDefault(), "%s: %s (%s)",
                        message.getUser().getName(), text, createdAt);
            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goBackBtn:
                finish();
                break;
        }
    }

    /**
     * Message code that marks a poll request in loopRequestHandler's queue.
     */
    private static final int LOOP_WHAT_PERSON = 0x10;
    private static final int DEFAULT_INTERVAL = 1000 * 5;//5秒
    private static final int ERROR_INTERVAL = 1000;
    /**
     * Static, so every instance of this screen shares the same value.
     */
    private static int CURRENT_INTERVAL = DEFAULT_INTERVAL;
    public Handler loopRequestHandler;

    /**
     * 循环请求消息
     */
    protected void getMsgList() {
        // Each successful poll moves checkLastId to the response's lastId before its messages are
        // added; a failed poll leaves it unchanged, so the next poll repeats the same cursor.
        Subscriber<JSONObject> subscriber = new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(JSONObject jsonResult) {
                if (jsonResult != null) {
                    int errno = jsonResult.optInt("errno");
                    if (errno == 0) {
                        checkLastId = jsonResult.optLong("lastId");
                        parseNewMessageData(jsonResult.optJSONArray("messages"));

                    }
                }
            }
        };
        OkGo.<String>post(ApiUrlConfig.MY_MESSAGE_CHECK_URL)
                .params("lastId", String.valueOf(checkLastId))
                .converter(new StringConvert())
                .headers(HttpHeaderTool.getCommonHttpHeaders())
                .adapt(new ObservableResponse<String>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Response<String>>() {
                    @Override
                    public void call(Response<String> stringResponse) {
                        RetrofitUtils.flatStrResponse(stringResponse.body()).subscribe(subscriber);
                    }
                }, RetrofitUtils.newErrorAction(subscriber));
    }


    /**
     * 解析数据
     *
     * @param dataArr
     */
    private void parseNewMessageData(JSONArray dataArr) {
        if (dataArr == null || dataArr.length() == 0)
            return;
        int length = dataArr.length();

        Date date;

        for (int i = 0; i < length; i++) {
            JSONObject dataObj = dataArr.optJSONObject(i);
            // An entry is skipped when a message with its id is already shown. This covers
            // messages already added by sendMessage and then returned again by the poll.
            if (messagesAdapter.containsMessage(dataObj.optString("id"))) {
                continue;
            }
            // Same seconds-to-milliseconds conversion as in parseData.
            date = MTimeTool.milliseconds2Date(dataObj.optLong("dateline") * 1000);
            int type = dataObj.optInt("type");
            Message message;
            if (type == 0) {
                message = new Message(dataObj.optString("id"), sendUser, dataObj.optString("content"), date);
                // Each new entry is added to the start in array order and the list scrolls to it.
                messagesAdapter.addToStart(message, true);
            } else {
                if (replyUser == null) {
                    replyUser = new User("1", dataObj.optString("replyUserName"), dataObj.optString("replyUserIcon"), true);
                }
                message = new Message(dataObj.optString("id"), replyUser, dataObj.optString("content"), date);
                messagesAdapter.addToStart(message, true);
            }

        }

    }


    /**
     * 初始化loopthread
     */
    private void initLoopRequestService() {
        if (loopRequestHandler == null) {
            // The Handler is created when the first page starts polling, on the main thread. Each
            // handled poll message sends a request and queues the next one, forming a chain.
            loopRequestHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(android.os.Message msg) {
                    // Even when stopThread is set, a delivered message still returns false and
                    // queues nothing further.
                    if (!stopThread) {
                        int what = msg.what;
                        if (LOOP_WHAT_PERSON == what) {
                            getMsgList();
                            // The next poll is queued right after this request is sent, not when
                            // its reply arrives, so polls keep a fixed interval however slow the
                            // server is.
                            startLoop(LOOP_WHAT_PERSON, CURRENT_INTERVAL);
                        }
                    }

                    return false;
                }
            });
        }
    }

    private void startAllLoop() {
        // A chain still queued is removed first, so only one runs.
        stopLoop();
        startLoop(LOOP_WHAT_PERSON, CURRENT_INTERVAL);
    }

    private void stopLoop() {

        if (loopRequestHandler != null) {
            // Only handleMessage, the first page load and onResume queue new poll messages, so
            // removing the pending one stops polling until one of them queues again.
            loopRequestHandler.removeMessages(LOOP_WHAT_PERSON);//停止循环
        }
    }

    /**
     * Each call queues one more poll message; callers that may already have one pending go through
     * startAllLoop, which removes it first.
     */
    private void startLoop(int loopWhichThread, int interval) {
        if (loopRequestHandler == null) {
            initLoopRequestService();
        }
        loopRequestHandler.sendEmptyMessageDelayed(loopWhichThread, interval);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the queued poll and setting stopThread together stop the chain for good.
        stopLoop();
        stopThread = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The Handler exists once the first page has started polling; polling starts again here.
        if (loopRequestHandler != null) {
            startAllLoop();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Polling stops while the screen is paused, and onResume starts it again.
        stopLoop();
    }
}

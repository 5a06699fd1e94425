/*
 * Loads pages of message groups from the message service and feeds them to an expandable list.
 * Each group is a header showing its createTime, and its messages are the children. loadNext
 * chooses the page and uses isLoading to block overlapping requests. loadData subscribes on the io
 * scheduler and delivers results on the main thread, where onNext hands each page to addData.
 * addData rebuilds or extends the shared data list and joins groups that span a page boundary.
 * Subclasses supply the onStart, complete and onGroupCreate hooks and may override showOrHideList.
 * Each child's text is styled by setText, which strips "###" markers and colors chosen segments by
 * message type.
 */
package com.ixvira.ec.user.widget;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.ixvira.ec.R;
import com.ixvira.ec.model.MessageModel;
import com.ixvira.ec.model.MessageResponse;
import com.ixvira.ec.user.service.MessageService;
import com.ixvira.ec.widget.BaseActivity;
import com.ixvira.mb.commons.http.ErrorObserver;
import com.ixvira.mb.commons.http.FFResponse;
import com.ixvira.mb.commons.http.PageResponse;
import com.ixvira.mb.commons.utils.CollectionsUtils;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 我的消息
 */

public abstract class MessageAdapter extends BaseExpandableListAdapter {
    // 数据源，里面每个元素相当于一个数组
    public List<MessageResponse> data = new ArrayList<>();
    /**
     * Current 1-based page number, also read by addData and showOrHideList. It starts at 0, so the
     * first loadNext(false) increments it to 1 and loads the first page.
     */
    public int page;
    /**
     * Page count taken from the latest successful response. While it is still 0, only page 1 can
     * be requested.
     */
    public int totalPage;
    /**
     * Set while a request is in flight so that loadNext ignores overlapping calls. It is cleared
     * in onCompleted and onError.
     */
    public boolean isLoading;
    private MessageService messageService;
    /**
     * Supplies the layout inflater for group and child rows.
     */
    private BaseActivity activity;
    /**
     * Used only to resolve the highlight color in setText.
     */
    private Resources mResources;
    /**
     * When true, setText writes readStatus = 1 into every message it renders. The change stays in
     * the model even if this flag is later cleared.
     */
    public boolean readAll;

    public MessageAdapter(MessageService messageService, Resources resources, BaseActivity activity) {
        this.messageService = messageService;
        mResources = resources;
        this.activity = activity;
    }

    /**
     * Example: with page 3 and totalPage 3, loadNext(false) moves page to 4, finds 4 > 3, clears
     * isLoading and sends nothing. Each further non-refresh call keeps incrementing and also sends
     * nothing, until loadNext(true) resets page to 1.
     */
    public void loadNext(boolean refresh) {
        if (isLoading) {
            return;
        }
        // Set before the range check so that every exit path either clears it here or leaves it to
        // the observer's onCompleted or onError.
        isLoading = true;
        if (refresh) {
            page = 1;
        } else {
            page++;
        }
        // Page 1 always passes, even when totalPage is 0 or stale, so a refresh works before any
        // response has arrived.
        if (page != 1 && page > totalPage) {
            isLoading = false;
        } else {
            loadData();
        }
    }

    /**
     * Fetches the current value of page. It neither changes page nor sets isLoading itself;
     * loadNext sets the flag before calling, and the observer clears it.
     */
    public void loadData() {
        // onStart runs on the calling thread, before the request is subscribed.
        onStart();
        // The request runs on the io scheduler, and every callback below runs on the main thread,
        // so data and notifyDataSetChanged are only touched there.
        messageService.messages(page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ErrorObserver<FFResponse<PageResponse<MessageResponse>>>() {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        // complete runs before isLoading is cleared, on both the success path and
                        // the error path.
                        complete();
                        isLoading = false;
                        // For page 2 onward this argument is always false, whatever the data
                        // holds.
                        showOrHideList(page == 1 && getGroupCount() > 0);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // On failure data, page and totalPage are left as they were; only the hook
                        // and the flag are reset.
                        complete();
                        isLoading = false;
                    }

                    @Override
                    public void onNext(FFResponse<PageResponse<MessageResponse>> response) {
                        // A null response, or one whose status is "error", is dropped without
                        // touching data.
                        if (response != null && !response.status.equals("error")) {
                            List<MessageResponse> list = response.data.result;
                            // totalPage is refreshed on every page, so loadNext's upper bound
                            // follows the latest server value.
                            totalPage = response.data.totalPage;
                            addData(list);
                            showOrHideList(page == 1 && getGroupCount() > 0);
                        }
                    }

                });
    }

    /**
     * Hook called just before each request is sent.
     */
    public abstract void onStart();

    /**
     * Hook called on the main thread once a request ends, after onNext on success or on error.
     */
    public abstract void complete();

    /**
     * Example: data ends with group "T" holding 3 messages, and list starts with group "T" holding
     * 2. The 2 messages are appended to the existing group, giving 5, then that first entry is
     * removed from list and the remaining groups are appended. The caller's list is modified by
     * this.
     */
    public void addData(List<MessageResponse> list) {
        // The clear happens even when list is empty, so an empty first page leaves the adapter
        // empty.
        if (page == 1) {
            data.clear();
        }
        if (!CollectionsUtils.isEmpty(list)) {
            //把上一页的最后一组，和当前页的第一组，合并
            if (data.size() > 0) {
                MessageResponse last = data.get(data.size() - 1);
                MessageResponse first = list.get(0);
                // Only one boundary is checked: the last existing group against the first new one.
                if (last.createTime.equals(first.createTime)) {
                    last.messages.addAll(first.messages);
                    list.remove(0);
                }
            }
            data.addAll(list);
        }
        // Runs on every call, including when nothing was added.
        notifyDataSetChanged();
    }

    /**
     * Default does nothing. It is called from both onNext and onCompleted with the same
     * expression.
     */
    protected void showOrHideList(boolean show) {

    }

    @Override
    public int getGroupCount() {
        return data.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group's messages list must be non-null.
        return data.get(groupPosition).messages.size();
    }

    @Override
    public MessageResponse getGroup(int groupPosition) {
        return data.get(groupPosition);
    }

    @Override
    public MessageModel getChild(int groupPosition, int childPosition) {
        return data.get(groupPosition).messages.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Every group reports id 0, and hasStableIds returns false.
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids come from each MessageModel's getId.
        return data.get(groupPosition).messages.get(childPosition).getId();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Recycles convertView when one is passed, inflating message_title only when none is.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.message_title, parent, false);
        }
        TextView title = (TextView) convertView.findViewById(R.id.message_title);
        MessageResponse group = getGroup(groupPosition);
        title.setText(group.createTime);
        // Called on every bind of a header, including rebinding a recycled view, not only when the
        // view is first inflated.
        onGroupCreate(groupPosition);
        return convertView;
    }

    /**
     * Subclass hook that receives the position of each header as it is bound.
     */
    protected abstract void onGroupCreate(int position);

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.message_item, parent, false);
        }
        TextView content = (TextView) convertView.findViewById(R.id.message_content);
        setText(content, getChild(groupPosition, childPosition));
        // The divider below the last child of each group is hidden; all other children show it.
        if (isLastChild(groupPosition, childPosition)) {
            convertView.findViewById(R.id.line).setVisibility(View.GONE);
        } else {
            convertView.findViewById(R.id.line).setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Fills content with the message text, with "###" markers removed, and colors some of the
     * segments between markers. A limit of -1 keeps trailing empty segments. Because the shown
     * text is the segments joined in order, segment i starts at the summed lengths of the segments
     * before it. Example: "A###B###C" gives s = ["A","B","C"] and the shown text "ABC"; type 0
     * colors [0,1) for "A" and [2,3) for "C".
     */
    private void setText(TextView content, MessageModel m) {

        // 消息内容按###分段，按消息类型高亮其中的若干段
        String[] s = m.msgContent.split("###", -1);

        // The SpannableString is built before the switch, so all span offsets refer to the
        // marker-free text.
        SpannableString sp = new SpannableString(m.msgContent.replaceAll("###", ""));

        // This runs before the style check, so with readAll set every message draws in normal
        // weight.
        if (readAll) {
            m.readStatus = 1;
        }
        // readStatus 0 is drawn bold and any other value normal. The typeface is set before the
        // switch, so it also applies on the plain-text return paths.
        if (m.readStatus == 0) {
            content.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            content.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }

        int start, end;

        switch (m.getMsgType()) {
            // Types 0, 2 and 5 color s[0] and s[2], skipping s[1]. These types expect at least
            // three segments, meaning two markers.
            case 0:
                start = 0;
                end = start + s[0].length();
                sp.setSpan(new ForegroundColorSpan(mResources.getColor(R.color.blue_00cccc)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                start = end + s[1].length();
                end = start + s[2].length();
                sp.setSpan(new ForegroundColorSpan(mResources.getColor(R.color.blue_00cccc)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            // Types 1, 3, 10, 12, 16, 21, 22 and 23 color only s[1]. With fewer than two segments
            // they show the stripped text without spans.
            case 1:
                if (s.length < 2) {
                    content.setText(m.msgContent.replaceAll("###", ""));
                    return;
                }
                start = s[0].length();
                end = start + s[1].length();
                sp.setSpan(new ForegroundColorSpan(mResources.getColor(R.color.blue_00cccc)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case 2:
                start = 0;
                end = start + s[0].length();
                sp.setSpan(new ForegroundColorSpan(mResources.getColor(R.color.blue_00cccc)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                start = end + s[1].length();
                end = start + s[2].length();
                sp.setSpan(new ForegroundColorSpan(mResources.getColor(R.color.blue_00cccc)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case 3:
                if (s.length < 2) {
                    content.setText(m.msgContent.replaceAll("###", ""));
                    return;
                }
                start = s[0].length();
                end = start + s[1].length();
                sp.setSpan(new ForegroundColorSpan(mResources.getColor(R.color.blue_00cccc)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            // Types 4, 7, 8, 9 and 17 to 20 color s[1] and s[3]. Example: "a###B###c###D" gives
            // [1,2) and [3,4) in "aBcD". These types expect at least four segments.
            case 4:
                start = s[0].length();
                end = start + s[1].length();
                sp.setSpan(new ForegroundColorSpan(mResources.getColor(R.color.blue_00cccc)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                start = end + s[2].length();
                end = start + s[3].length();
                sp.setSpan(new ForegroundColorSpan(mResources.getColor(R.color.blue_00cccc)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case 5:
                start = 0;
                end = start + s[0].length();
                sp.setSpan(new ForegroundColorSpan(mResources.getColor(R.color.blue_00cccc)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                start = end + s[1].length();
                end = start + s[2].length();
                sp.setSpan(new ForegroundColorSpan(mResources.getColor(R.color.blue_00cccc)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            // Type 6 colors s[0], s[2] and s[4], so it expects at least five segments.
            case 6:
                start = 0;
                end = start + s[0].length();
                sp.setSpan(new ForegroundColorSpan(mResources.getColor(R.color.blue_00cccc)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                start = end + s[1].length();
                end = start + s[2].length();
                sp.setSpan(new ForegroundColorSpan(mResources.getColor(R.color.blue_00cccc)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                start = end + s[3].length();
                end = start + s[4].length();
                sp.setSpan(new ForegroundColorSpan(mResources.getColor(R.color.blue_00cccc)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case 7:
                start = s[0].length();
                end = start + s[1].length();
                sp.setSpan(new ForegroundColorSpan(mResources.getColor(R.color.blue_00cccc)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                start = end + s[2].length();
                end = start + s[3].length();
                sp.setSpan(new ForegroundColorSpan(mResources.getColor(R.color.blue_00cccc)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case 8:
                start = s[0].length();
                end = start + s[1].length();
                sp.setSpan(new ForegroundColorSpan(mResources.getColor(R.color.blue_00cccc)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                start = end + s[2].length();
                end = start + s[3].length();
                sp.setSpan(new ForegroundColorSpan(mResources.getColor(R.color.blue_00cccc)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case 9:
                start = s[0].length();
                end = start + s[1].length();
                sp.setSpan(new ForegroundColorSpan(mResources.getColor(R.color.blue_00cccc)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                start = end + s[2].length();
                end = start + s[3].length();
                sp.setSpan(new ForegroundColorSpan(mResources.getColor(R.color.blue_00cccc)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case 10:
                if (s.length < 2) {
                    content.setText(m.msgContent.replaceAll("###", ""));
                    return;
                }
                start = s[0].length();
                end = start + s[1].length();
                sp.setSpan(new ForegroundColorSpan(mResources.getColor(R.color.blue_00cccc)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case 12:
                if (s.length < 2) {
                    content.setText(m.msgContent.replaceAll("###", ""));
                    return;
                }
                start = s[0].length();
                end = start + s[1].length();
                sp.setSpan(new ForegroundColorSpan(mResources.getColor(R.color.blue_00cccc)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case 16:
                if (s.length < 2) {
                    content.setText(m.msgContent.replaceAll("###", ""));
                    return;
                }
                start = s[0].length();
                end = start + s[1].length();
                sp.setSpan(new ForegroundColorSpan(mResources.getColor(R.color.blue_00cccc)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case 17:
                start = s[0].length();
                end = start + s[1].length();
                sp.setSpan(new ForegroundColorSpan(mResources.getColor(R.color.blue_00cccc)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                start = end + s[2].length();
                end = start + s[3].length();
                sp.setSpan(new ForegroundColorSpan(mResources.getColor(R.color.blue_00cccc)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case 18:
                start = s[0].length();
                end = start + s[1].length();
                sp.setSpan(new ForegroundColorSpan(mResources.getColor(R.color.blue_00cccc)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                start = end + s[2].length();
                end = start + s[3].length();
                sp.setSpan(new ForegroundColorSpan(mResources.getColor(R.color.blue_00cccc)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case 19:
                start = s[0].length();
                end = start + s[1].length();
                sp.setSpan(new ForegroundColorSpan(mResources.getColor(R.color.blue_00cccc)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                start = end + s[2].length();
                end = start + s[3].length();
                sp.setSpan(new ForegroundColorSpan(mResources.getColor(R.color.blue_00cccc)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case 20:
                start = s[0].length();
                end = start + s[1].length();
                sp.setSpan(new ForegroundColorSpan(mResources.getColor(R.color.blue_00cccc)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                start = end + s[2].length();
                end = start + s[3].length();
                sp.setSpan(new ForegroundColorSpan(mResources.getColor(R.color.blue_00cccc)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case 21:
                if (s.length < 2) {
                    content.setText(m.msgContent.replaceAll("###", ""));
                    return;
                }
                start = s[0].length();
                end = start + s[1].length();
                sp.setSpan(new ForegroundColorSpan(mResources.getColor(R.color.blue_00cccc)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case 22:
                if (s.length < 2) {
                    content.setText(m.msgContent.replaceAll("###", ""));
                    return;
                }
                start = s[0].length();
                end = start + s[1].length();
                sp.setSpan(new ForegroundColorSpan(mResources.getColor(R.color.blue_00cccc)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case 23:
                if (s.length < 2) {
                    content.setText(m.msgContent.replaceAll("###", ""));
                    return;
                }
                start = s[0].length();
                end = start + s[1].length();
                sp.setSpan(new ForegroundColorSpan(mResources.getColor(R.color.blue_00cccc)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;

            // Types not listed, including 11 and 13 to 15, show the stripped text with no
            // coloring.
            default:
                content.setText(m.msgContent.replaceAll("###", ""));
                return;
        }
        // Reached only by the cases that broke out of the switch after setting spans.
        content.setText(sp);

    }

    /**
     * True when childPos is the last index of that group's messages. getChildView uses it to
     * decide the divider.
     */
    public boolean isLastChild(int groupPos, int childPos) {
        return childPos == getGroup(groupPos).messages.size() - 1;
    }

    /**
     * Every child reports itself as selectable.
     */
    @Override
    public boolean isChildSelectable(int i, int i1) {
        return true;
    }

}

/*
 * Drives a messages screen: one server list is split into received and sent sets, each sorted by
 * its own option and direction, and threads, status changes, deletes, sends and attachment
 * downloads run on top of it. Each action starts a named work, invokes a server operation tagged
 * with that name, and finishes in onNotificationPosted, which completes the work so workCompleted
 * can fire the matching MessagesListener callback. Destinations come from the server plus the
 * managers of a shared ContactManagerProcess, which this process listens to only until they
 * arrive. resume loads destinations first, and their completion then triggers the message load;
 * stop clears the cached state.
 */
package com.rensatec.netcashar.modules.messages.inbox;

import android.text.TextUtils;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.core.Session;
import com.rensatec.netcashar.util.SortableList;
import com.rensatec.netcashar.util.SortableList.SelectionListener;
import com.rensatec.netcashar.util.SortableList.SortOption;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.io.Updater;
import com.rensatec.netcashar.io.process.BaseNetCashProcess;
import com.rensatec.netcashar.io.process.BaseProcess;
import com.rensatec.netcashar.model.Attachment;
import com.rensatec.netcashar.model.Destination;
import com.rensatec.netcashar.model.Manager;
import com.rensatec.netcashar.model.Message;
import com.rensatec.netcashar.model.MessageUser;
import com.rensatec.netcashar.model.Receiver;
import com.rensatec.netcashar.model.UserConfiguration;
import com.rensatec.netcashar.modules.manager.process.ContactManagerListener;
import com.rensatec.netcashar.modules.manager.process.ContactManagerProcess;
import com.rensatec.netcashar.modules.messages.operations.ChangeMessageStatusOperation;
import com.rensatec.netcashar.modules.messages.operations.DeleteMessageOperation;
import com.rensatec.netcashar.modules.messages.operations.RetrieveMessageDestinationsOperation;
import com.rensatec.netcashar.modules.messages.operations.RetrieveMessagesListOperation;
import com.rensatec.netcashar.modules.messages.operations.RetrieveMessagesThreadOperation;
import com.rensatec.netcashar.modules.messages.operations.SendMessageOperation;
import app.crypto.HttpClient;
import app.response.BaseResponse;
import app.response.JsonParserResponse;
import app.xml.JsonResponseBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class MessagesProcess extends BaseNetCashProcess implements SelectionListener<Message>, ContactManagerListener
{
    /**
     * Message whose thread id turns sendMessage into a reply and makes a list reload also refetch
     * its thread; in this class it is only cleared, by resetState.
     */
    private Message selectedMessage;
    /**
     * Both sets are filled from the same list response and marked loaded together, so
     * receivedState.loaded alone decides whether a fetch is needed.
     */
    private MessageSet receivedState = new MessageSet();
    private MessageSet sentState = new MessageSet();
    /**
     * Which set updateDeliverState re-sorts; chosen by onSelectionChanged.
     */
    private MessageFolder folder;
    /**
     * True after selectDestination has replaced the list with one chosen entry, so the next
     * retrieveDestinations or resume fetches the full list again; cleared when destinations work
     * completes or by clearStaleDestinations.
     */
    private boolean destinationsStale = false;
    /**
     * Messages of the last loaded thread; while non-null, a successful status change completes
     * without reloading the list.
     */
    private ArrayList<Message> threadMessages;
    /**
     * Message whose attachments loadAttachment and the download handler walk through by index; set
     * to null once the chain ends.
     */
    private Message attachmentMessage;
    private ArrayList<Destination> destinations;
    private ArrayList<Attachment> attachments;
    /**
     * Username to image, taken from the destinations response and copied onto senders and
     * receivers after each load.
     */
    private HashMap<String, String> userImages;
    /**
     * Accumulates the messages of every fetched thread; this whole list is what
     * DeleteMessageOperation receives.
     */
    private ArrayList<Message> messagesToDelete;
    /**
     * Queue of messages whose threads still have to be fetched before deleting; its head is the
     * thread currently being fetched.
     */
    private ArrayList<Message> pendingDeletes;
    private String subjectFilter = "";
    private String bodyFilter = "";
    /**
     * Shared by both lists: index 0 sorts by send date, index 1 by subject.
     */
    private List<SortOption<Message>> sortOptions = new ArrayList<>();
    private SortableList<Message> receivedList;
    private SortableList<Message> sentList;

    /**
     * Returns null when no thread is loaded or the position is negative; a position at or past the
     * size throws from ArrayList.get.
     */
    public Message getThreadMessage(int position)
    {
        if ((threadMessages != null) && (position >= 0))
            return threadMessages.get(position);
        else
            return null;
    }

    /**
     * One folder's messages with the sort option and direction last applied to them; loaded tells
     * retrieveMessages whether a server fetch is needed.
     */
    protected static class MessageSet
    {
        protected boolean loaded;
        protected ArrayList<Message> messages = new ArrayList<>();
        protected SortOption<Message> sortOption;
        protected boolean ascending;

        /**
         * Empties the list in place and resets loaded, so the next retrieveMessages goes to the
         * server.
         */
        public void clearMessages()
        {
            if (messages != null)
                messages.clear();

            loaded = false;
        }
    }

    /**
     * Stores the option and direction in the current folder's set and re-sorts its messages in
     * place; while folder is null the sent set is used, because the comparison with received is
     * false.
     */
    public void updateDeliverState(SortOption<Message> sortOption, boolean ascending)
    {
        MessageSet state = folder == MessageFolder.received ? receivedState : sentState;
        if (state != null)
        {
            state.sortOption = sortOption;
            state.ascending = ascending;

            deliverState(state);
        }
    }

    public String getBodyFilter()
    {
        return bodyFilter;
    }

    public String getSubjectFilter()
    {
        return subjectFilter;
    }

    public enum MessageFolder
    {
        received, sent;
    }

    public MessagesProcess()
    {
        // A missing send date counts as 0, so undated messages order before dated ones; the result
        // is ascending by date, e.g. times 1000 and 2000 give -1.
        sortOptions.add(new SortOption<Message>(R.string.filter_date_label, new Comparator<Message>()
        {
            @Override
            public int compare(Message message1, Message message2)
            {
                long date1 = 0, date2 = 0;
                if (message1.getSendDate() != null)
                    date1 = message1.getSendDate().getTime();

                if (message2.getSendDate() != null)
                    date2 = message2.getSendDate().getTime();

                if (date2 < date1)
                    return 1;
                else if (date2 > date1)
                    return -1;
                else
                    return 0;
            }
        }));

        // Null subjects compare as empty strings; both are upper-cased and normalized with the
        // default locale and then compared with String.compareTo, so case does not affect the
        // order.
        sortOptions.add(new SortOption<Message>(R.string.subject_hint, new Comparator<Message>()
        {
            @Override
            public int compare(Message m1, Message m2)
            {
                String subject1 = "", subject2 = "";
                if (m1.getSubject() != null)
                    subject1 = m1.getSubject();

                if (m2.getSubject() != null)
                    subject2 = m2.getSubject();

                String normalized1 = Tools.normalizeUpper(subject1, Tools.getDefaultLocale());
                String normalized2 = Tools.normalizeUpper(subject2, Tools.getDefaultLocale());

                if (normalized1 == null)
                    return -1;
                else if (normalized2 == null)
                    return 1;
                else if (normalized2 != null)
                    return normalized1.compareTo(normalized2);
                else
                    return 0;
            }
        }));

        // Both lists start descending on option 0 (date) and report sort changes back to
        // onSelectionChanged.
        receivedList = new SortableList<Message>(sortOptions);
        receivedList.setAscending(false);
        receivedList.setListener(this);
        receivedList.setSelectedIndex(0);

        sentList = new SortableList<Message>(sortOptions);
        sentList.setAscending(false);
        sentList.setListener(this);
        sentList.setSelectedIndex(0);

        // The sets start with the lists' own settings, so onSelectionChanged can tell which list
        // changed by comparing each list against its stored set.
        receivedState.ascending = receivedList.isAscending();
        receivedState.sortOption = receivedList.getSelectedItem();
        sentState.ascending = sentList.isAscending();
        sentState.sortOption = sentList.getSelectedItem();
    }

    /**
     * Sorts the set's list in place through its option; a set without an option stays in response
     * order.
     */
    private void deliverState(MessageSet state)
    {
        if ((state != null) && (state.sortOption != null))
            state.sortOption.sortItems(state.ascending, state.messages);
    }

    /**
     * Sets the selected flag on every message in the list; a null list is ignored.
     */
    private void setSelection(ArrayList<Message> messages, boolean select)
    {
        if (messages != null)
        {
            for (Message m : messages)
                m.setSelected(select);
        }
    }

    public void setSubjectFilter(String subjectFilter)
    {
        this.subjectFilter = subjectFilter;
    }

    /**
     * Returns the inherited listener only when it implements MessagesListener; otherwise null, and
     * workCompleted skips every callback.
     */
    private MessagesListener getMessagesListener()
    {
        return (listener != null) && (listener instanceof MessagesListener) ? (MessagesListener) listener : null;
    }

    public void setBodyFilter(String bodyFilter)
    {
        this.bodyFilter = bodyFilter;
    }

    /**
     * Completes with null when the message has no usable attachments or the index is past the end,
     * which ends the chain in workCompleted; completes with the index when the entry is null or
     * already holds data, so the next one is tried; otherwise starts a download. Example: three
     * attachments, index 1 already downloaded, so it completes with 1 and workCompleted goes on to
     * index 2.
     */
    private void loadAttachment(Integer index)
    {
        // The index is stored as this work's data; the download handler reads it back from
        // workTable to know which attachment the bytes belong to.
        startWork("GetMessageAttachment", index);
        if (attachmentMessage != null)
        {
            ArrayList<Attachment> attachs = attachmentMessage.getAttachments();
            int numAttachs = attachs != null ? attachs.size() : 0;
            if (!attachmentMessage.getHasAttachments() || (attachs == null) || (numAttachs <= 0) || (index >= numAttachs))
                notifyWorkCompleted("GetMessageAttachment", null);
            else
            {
                Attachment attach = attachs.get(index);
                if ((attach == null) || (attach.getBinaryData() != null))
                    notifyWorkCompleted("GetMessageAttachment", index);
                else
                {
                    String path = buildAttachmentUrl(attach);
                    downloadAttachment(path);
                }
            }
        }
    }

    /**
     * Shared contact process obtained through the base class, created on first use under a fixed
     * name.
     */
    private ContactManagerProcess getContactProcess()
    {
        return (ContactManagerProcess) getOrCreateProcess(ContactManagerProcess.class, "ContactManagerProcess");
    }

    /**
     * Appends one Destination for each manager with a non-empty name to the current list, after
     * the server destinations that were sorted earlier, so managers keep their own order at the
     * end.
     */
    private void addManagerDestinations(ArrayList<Manager> managers)
    {
        if (managers != null)
        {
            for (Manager manager : managers)
            {
                if ((manager != null) && !TextUtils.isEmpty(manager.getName()))
                {
                    Destination dest =
                            new Destination(manager.getId(), manager.getName(), manager.getReference(), null, true);

                    destinations.add(dest);
                }
            }
        }
    }

    /**
     * Drops loaded messages, destinations, selection, thread and attachment message; the stale
     * flag, filters and attachment list are left as they are.
     */
    private void resetState()
    {
        receivedState.clearMessages();
        sentState.clearMessages();
        destinations = null;
        selectedMessage = null;
        threadMessages = null;
        attachmentMessage = null;
    }

    /**
     * When the contact process already has managers they are appended and the destinations work
     * completes at once; otherwise this process subscribes, and completion comes later from
     * onManagerRetrieved, processError or workCancelled.
     */
    private void loadDestinations()
    {
        ContactManagerProcess pmProcess = getContactProcess();
        if (pmProcess != null)
        {
            if (pmProcess.getManagers() != null)
            {
                addManagerDestinations(pmProcess.getManagers());
                notifyWorkCompleted("RetrieveMessageDestinations", null);
            }
            else
            {
                pmProcess.attachListener(this);
                pmProcess.requestManagers();
            }
        }
    }

    /**
     * The tag carries the work started by the caller, so the list response completes that work,
     * e.g. a send ends as SendMessage only after the list has been reloaded.
     */
    private void fetchMessageList(String pendingWork)
    {
        RetrieveMessagesListOperation operation = new RetrieveMessagesListOperation(getToolBox(), getCompanyCode());
        operation.setTag(pendingWork);
        invokeOperation(operation);
    }

    /**
     * Gives each sender the image mapped to its username; senders with no entry or an empty one
     * keep their current image.
     */
    private void applySenderImages(ArrayList<Message> messages)
    {
        if ((messages != null) && (userImages != null))
        {
            for (Message message : messages)
            {
                if (message != null)
                {
                    MessageUser sender = message.getSender();
                    if (sender != null)
                    {
                        String img = userImages.get(sender.getUsername());
                        if (!TextUtils.isEmpty(img))
                            sender.setUserImage(img);
                    }
                }
            }
        }
    }

    /**
     * Same as applySenderImages but for every receiver of each message.
     */
    private void applyReceiverImages(ArrayList<Message> messages)
    {
        if ((messages != null) && (userImages != null))
        {
            for (Message message : messages)
            {
                if (message != null)
                {
                    ArrayList<Receiver> receivers = message.getReceivers();
                    if (receivers != null)
                    {
                        for (Receiver receiver : receivers)
                        {
                            String img = userImages.get(receiver.getUsername());
                            if (!TextUtils.isEmpty(img))
                                receiver.setUserImage(img);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns a new list of the messages flagged as sent, in response order; null input gives an
     * empty list.
     */
    private ArrayList<Message> filterSent(ArrayList<Message> messages)
    {
        ArrayList<Message> sent = new ArrayList<>();
        if (messages != null)
        {
            int size = messages.size();
            for (int i = 0; i < size; i++)
            {
                Message m = messages.get(i);
                if (m.getSent())
                    sent.add(messages.get(i));
            }
        }

        return sent;
    }

    /**
     * Complement of filterSent: messages not flagged as sent, in response order.
     */
    public ArrayList<Message> filterReceived(ArrayList<Message> messages)
    {
        ArrayList<Message> received = new ArrayList<>();
        if (messages != null)
        {
            int size = messages.size();
            for (int i = 0; i < size; i++)
            {
                Message m = messages.get(i);
                if (!m.getSent())
                    received.add(messages.get(i));
            }
        }

        return received;
    }

    /**
     * Removes the first destination whose id equals the user's identification, ignoring case. The
     * break right after remove is required, because continuing a for-each loop over a list that
     * was just changed throws ConcurrentModificationException.
     */
    private void removeOwnDestination()
    {
        Session s = getSession();
        if (s != null)
        {
            UserConfiguration user = s.getUserConfiguration();
            if (user != null)
            {
                String ident = user.getIdentification();
                if (!TextUtils.isEmpty(ident))
                {
                    for (Destination dest : destinations)
                    {
                        String id = dest.getId();
                        if (!TextUtils.isEmpty(id) && id.equalsIgnoreCase(ident))
                        {
                            destinations.remove(dest);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * The tag names the work that the thread response completes: RetrieveMessages after a reload,
     * DeleteMessage while collecting deletes.
     */
    private void fetchThread(Integer id, String pendingWork)
    {
        RetrieveMessagesThreadOperation threadOperation = new RetrieveMessagesThreadOperation(getToolBox(), getCompanyCode(), id);
        threadOperation.setTag(pendingWork);
        invokeOperation(threadOperation);
    }

    /**
     * Issues a GET through the updater with this process as receiver; the reply comes back to
     * onNotificationPosted as GetMessageAttachment. With no updater or no url, nothing is sent.
     */
    private void downloadAttachment(String url)
    {
        Updater updater = getUpdater();
        if ((updater != null) && (url != null))
            updater.retrieveResource(url, HttpClient.GET_METHOD, "GetMessageAttachment", null, this);
    }

    /**
     * Builds the url from the updater's url for operation path 53 plus an idAdjunto query
     * parameter holding the attachment id; null when there is no updater.
     */
    private String buildAttachmentUrl(Attachment attachment)
    {
        String result = null;

        Updater updater = getUpdater();
        if (updater != null)
        {
            String urlBase = updater.getOperationUrl(updater.getOperationPath(53));
            result = urlBase + "?idAdjunto=" + attachment.getAttachmentId();
        }
        return result;
    }

    /**
     * Returns the live list, which is null until destinations have been loaded or one has been
     * chosen.
     */
    public ArrayList<Destination> getDestinations()
    {
        return destinations;
    }

    /**
     * Replaces the list with just the given destination, marked selected, and flags it stale so
     * the full list is fetched again later; null leaves an empty list that is still flagged stale.
     */
    public void selectDestination(Destination destination)
    {
        if (destinations == null)
            destinations = new ArrayList<Destination>();

        destinations.clear();
        destinationsStale = true;
        if (destination != null)
        {
            destinations.add(destination);
            destination.setSelected(true);
        }
    }

    /**
     * Deletes every collected message in one operation; with nothing collected the DeleteMessage
     * work is cancelled instead.
     */
    private void submitDelete()
    {
        if ((messagesToDelete != null) && (messagesToDelete.size() > 0))
            invokeOperation(new DeleteMessageOperation(getToolBox(), getCompanyCode(), messagesToDelete));
        else
            notifyWorkCancelled("DeleteMessage");
    }

    /**
     * Returns a new list of the selected destinations, sorted by their natural order; it is empty
     * when none are loaded or selected.
     */
    public synchronized ArrayList<Destination> getSelectedDestinations()
    {
        ArrayList<Destination> destinations = new ArrayList<>();
        if (this.destinations != null)
        {
            for (Destination dest : getDestinations())
            {
                if (dest.isSelected())
                    destinations.add(dest);
            }

            Collections.sort(destinations);
        }

        return destinations;
    }

    /**
     * Returns only the first error found, checking destinations, then subject, then body; null
     * means the message is valid. Example: no destinations and an empty subject give only the
     * destinations error.
     */
    public String validateMessage(String subject, String body)
    {
        String result = null;

        ArrayList<Destination> destinations = getSelectedDestinations();
        if ((destinations == null) || (destinations.size() == 0))
            result = getString(R.string.must_select_destinations_error_message);

        if (TextUtils.isEmpty(result) && TextUtils.isEmpty(subject))
            result = getString(R.string.empty_subject_error_message);

        if (TextUtils.isEmpty(result) && TextUtils.isEmpty(body))
            result = getString(R.string.empty_message_error_message);

        return result;
    }

    public ArrayList<Attachment> getAttachments()
    {
        return attachments;
    }

    /**
     * initAttachments must have run first, or attachments is null.
     */
    public void removeAttachment(Attachment attachment)
    {
        attachments.remove(attachment);
    }

    /**
     * Drops the list only if it came from selectDestination, so the next load fetches the full
     * list; the stale flag is cleared either way.
     */
    public void clearStaleDestinations()
    {
        if ((destinations != null) && destinationsStale)
            destinations = null;

        destinationsStale = false;
    }

    /**
     * Requires initAttachments to have run first.
     */
    public void addAttachment(Attachment attachment)
    {
        attachments.add(attachment);
    }

    /**
     * Clears every current flag, then sets the flag on the given objects; these show in the list
     * only when they are the same instances it holds. Does nothing while no destinations are
     * loaded.
     */
    public void setSelectedDestinations(ArrayList<Destination> selectedDestinations)
    {
        if (destinations != null)
        {
            for (Destination dest : getDestinations())
                dest.setSelected(false);

            if (selectedDestinations != null)
            {
                for (Destination dest : selectedDestinations)
                {
                    if (dest != null)
                        dest.setSelected(true);
                }
            }
        }
    }

    /**
     * Registers the listener that workCompleted casts to MessagesListener.
     */
    public synchronized void attachMessagesListener(MessagesListener listener)
    {
        super.attachToListener(listener);
    }

    /**
     * Fetches when no list exists or it is stale; otherwise completes at once, and workCompleted
     * then chains to retrieveMessages.
     */
    public void retrieveDestinations()
    {
        startWork("RetrieveMessageDestinations", null);
        if ((destinations == null) || destinationsStale)
            invokeOperation(new RetrieveMessageDestinationsOperation(getToolBox(), getCompanyCode()));
        else
            notifyWorkCompleted("RetrieveMessageDestinations", null);
    }

    /**
     * Stops listening to the contact process and completes the destinations work, so a pending
     * manager request no longer holds up the chain.
     */
    @Override
    public void doSessionExpiration()
    {
        ContactManagerProcess pmProcess = getContactProcess();
        if (pmProcess != null)
            pmProcess.detachFromListener(this);

        notifyWorkCompleted("RetrieveMessageDestinations", null);
    }

    /**
     * Fetches only if no list has been loaded since the last reset; otherwise completes at once
     * with the cached sets.
     */
    public void retrieveMessages()
    {
        startWork("RetrieveMessages", null);
        if (!receivedState.loaded)
            fetchMessageList("RetrieveMessages");
        else
            notifyWorkCompleted("RetrieveMessages", null);
    }

    /**
     * Starts an empty attachment list; it must run before adding or removing attachments and
     * before sendMessage.
     */
    public void initAttachments()
    {
        attachments = new ArrayList<>();
    }

    /**
     * Replies within the selected message's thread when it has a thread id, otherwise sends a new
     * message; both use the selected destinations and the current attachment list. Success reloads
     * the list before SendMessage completes.
     */
    public void sendMessage(String subject, String body)
    {
        startWork("SendMessage", null);

        Integer replyId = null;

        if (selectedMessage != null)
            replyId = selectedMessage.getThreadId();

        ArrayList<Destination> dest = getSelectedDestinations();
        SendMessageOperation operation = null;
        if (replyId != null)
            operation = new SendMessageOperation(getToolBox(), getCompanyCode(), replyId, dest, subject, body, attachments);
        else
            operation = new SendMessageOperation(getToolBox(), getCompanyCode(), dest, subject, body, attachments);

        invokeOperation(operation);
    }

    /**
     * Unselects every message in both folders.
     */
    public void clearSelection()
    {
        setSelection(receivedState.messages, false);
        setSelection(sentState.messages, false);
    }

    /**
     * Forces the next resume or retrieveDestinations to fetch destinations again.
     */
    public void clearDestinations()
    {
        destinations = null;
    }

    /**
     * Dispatches on the notification name; each branch resolves the operation from the result,
     * resets it as the current operation, and checks success under the name of the work that must
     * finish.
     */
    @Override
    protected void onNotificationPosted(String name, Object result)
    {
        if ("RetrieveMessagesListOperation".equals(name))
        {
            JsonResponseBase response = JsonParserResponse.findHandler(result);
            if (response instanceof RetrieveMessagesListOperation)
            {
                RetrieveMessagesListOperation retrieveOperation = (RetrieveMessagesListOperation) response;
                resetCurrentOperation(retrieveOperation);
                // Reuses the tag set by fetchMessageList; when the tag is missing,
                // RetrieveMessages is assumed.
                String pendingWork = retrieveOperation.getTag() instanceof String ? (String) retrieveOperation.getTag() : "RetrieveMessages";
                boolean success = processResponse(retrieveOperation, null, pendingWork, false);

                // Marked loaded even when the response failed, so retrieveMessages will not fetch
                // again until stop resets the sets.
                receivedState.loaded = true;
                sentState.loaded = true;
                if (success)
                {
                    ArrayList<Message> messages = retrieveOperation.getMessages();

                    // Splits the single response into the two folders, then sorts each by its
                    // stored option and direction.
                    receivedState.messages = filterReceived(messages);
                    sentState.messages = filterSent(messages);
                    deliverState(receivedState);
                    deliverState(sentState);

                    // With a selected message that belongs to a thread, the thread is refetched
                    // under the same work, which then completes when the thread arrives and also
                    // replaces threadMessages.
                    if (selectedMessage != null)
                    {
                        Integer threadId = selectedMessage.getThreadId();
                        if ((threadId != null) && selectedMessage.isMessageOfThread())
                            fetchThread(threadId, pendingWork);
                        else
                            notifyWorkCompleted(pendingWork, null);
                    }
                    else
                        notifyWorkCompleted(pendingWork, null);
                }
            }
        }
        else if ("RetrieveMessagesThreadOperation".equals(name))
        {
            JsonResponseBase response = JsonParserResponse.findHandler(result);
            if (response instanceof RetrieveMessagesThreadOperation)
            {
                RetrieveMessagesThreadOperation retrieveOperation = (RetrieveMessagesThreadOperation) response;
                resetCurrentOperation(retrieveOperation);

                // Falls back to RetrieveMessageThread when no tag was set.
                String pendingWork = retrieveOperation.getTag() instanceof String ? (String) retrieveOperation.getTag() : "RetrieveMessageThread";
                boolean success = processResponse(retrieveOperation, null, pendingWork, false);
                if (success)
                {
                    if ("DeleteMessage".equals(pendingWork))
                    {
                        // Collect each pending thread's messages before deleting them all at once
                        ArrayList<Message> threadMessages = retrieveOperation.getMessages();
                        if ((threadMessages != null) && (messagesToDelete != null))
                        {
                            messagesToDelete.addAll(threadMessages);
                            // Drops the thread just received from the head of the queue and
                            // fetches the next one. Example: queue [A, B]: A's thread arrives, so
                            // A is dropped and B is fetched; B's arrives, the queue is empty, and
                            // everything collected is deleted.
                            if (pendingDeletes.size() > 0)
                            {
                                pendingDeletes.remove(0);
                                if (pendingDeletes.size() > 0)
                                {
                                    Message m = pendingDeletes.get(0);

                                    fetchThread(m.getId(), "DeleteMessage");
                                    return;
                                }
                            }

                            submitDelete();
                        }
                        else
                        {
                            // With no thread messages or no collection list, the thread is kept
                            // and the DeleteMessage work completes without deleting.
                            this.threadMessages = retrieveOperation.getMessages();
                            notifyWorkCompleted(pendingWork, null);
                        }
                    }
                    else
                    {
                        threadMessages = retrieveOperation.getMessages();
                        notifyWorkCompleted(pendingWork, null);
                    }
                }
            }
        }
        else if ("ChangeMessageStatusOperation".equals(name))
        {
            JsonResponseBase response = JsonParserResponse.findHandler(result);
            if (response instanceof ChangeMessageStatusOperation)
            {
                ChangeMessageStatusOperation retrieveOperation = (ChangeMessageStatusOperation) response;
                resetCurrentOperation(retrieveOperation);
                // A failed status change clears the selection flags so the marked messages are no
                // longer shown as selected.
                boolean success = processResponse(retrieveOperation, null, "ChangeMessageStatus", false);
                if (success)
                {
                    // Reloads the list only when no thread is open; ChangeMessageStatus then
                    // completes after the reload.
                    if (threadMessages == null)
                        fetchMessageList("ChangeMessageStatus");
                    else
                        notifyWorkCompleted("ChangeMessageStatus", null);
                }
                else
                    clearSelection();
            }
        }
        else if ("DeleteMessageOperation".equals(name))
        {
            JsonResponseBase response = JsonParserResponse.findHandler(result);
            if (response instanceof DeleteMessageOperation)
            {
                DeleteMessageOperation retrieveOperation = (DeleteMessageOperation) response;
                resetCurrentOperation(retrieveOperation);
                // Success reloads the list so onMessageDeleted fires with fresh data; failure only
                // clears the selection flags.
                boolean success = processResponse(retrieveOperation, null, "DeleteMessage", false);
                if (success)
                    fetchMessageList("DeleteMessage");
                else
                    clearSelection();
            }
        }
        else if ("RetrieveMessageDestinationsOperation".equals(name))
        {
            JsonResponseBase response = JsonParserResponse.findHandler(result);
            if (response instanceof RetrieveMessageDestinationsOperation)
            {
                RetrieveMessageDestinationsOperation retrieveOperation = (RetrieveMessageDestinationsOperation) response;
                resetCurrentOperation(retrieveOperation);
                boolean success = processResponse(retrieveOperation, null, "RetrieveMessageDestinations", false);
                if (success)
                {
                    // Sorts the server destinations, keeps their images, removes the user's own
                    // entry, then appends managers; loadDestinations completes the work.
                    this.destinations = retrieveOperation.getDestinations();
                    Collections.sort(this.destinations);
                    this.userImages = retrieveOperation.getDestinationImages();
                    removeOwnDestination();
                    loadDestinations();
                }
            }
        }
        else if ("SendMessageOperation".equals(name))
        {
            JsonResponseBase response = JsonParserResponse.findHandler(result);
            if (response instanceof SendMessageOperation)
            {
                SendMessageOperation retrieveOperation = (SendMessageOperation) response;
                resetCurrentOperation(retrieveOperation);
                boolean success = processResponse(retrieveOperation, null, "SendMessage", false);
                if (success)
                    fetchMessageList("SendMessage");
            }
        }
        else if ("GetMessageAttachment".equals(name))
        {
            // The download result is an HTTP operation whose response holds the attachment bytes.
            if (result instanceof HttpClient.Operation)
            {
                BaseResponse baseResponse = ((HttpClient.Operation) result).getResponseHandler();
                if (baseResponse != null)
                {
                    byte[] data = baseResponse.getContent();
                    // Index stored by startWork in loadAttachment.
                    Integer currentIndex = (Integer) workTable.get("GetMessageAttachment");

                    // Bytes are stored on the attachment at that index and the work completes with
                    // the index, so workCompleted moves on to the next one.
                    if (!baseResponse.hasError() && (data != null) && (data.length > 0))
                    {
                        ArrayList<Attachment> attachs = attachmentMessage.getAttachments();
                        Attachment attach = attachs.get(currentIndex);
                        attach.setBinaryData(data);
                        notifyWorkCompleted("GetMessageAttachment", currentIndex);
                    }
                    else
                    {
                        // intValue makes this a removal by position, not by object; the missing
                        // attachment is dropped and the cancelled work ends the chain without
                        // onAttachmentLoaded.
                        attachmentMessage.getAttachments().remove(currentIndex.intValue());
                        notifyWorkCancelled("GetMessageAttachment");
                    }
                }
            }
        }
    }

    /**
     * Unsubscribes from the contact process and completes the destinations work, so messages still
     * load with the destinations already set, minus the managers.
     */
    @Override
    public void processError(BaseProcess process, int errorResource, String pendingWork)
    {
        ContactManagerProcess pmProcess = getContactProcess();
        if (pmProcess != null)
            pmProcess.detachFromListener(this);

        notifyWorkCompleted("RetrieveMessageDestinations", null);
    }

    /**
     * Subscription lasts one reply: unsubscribes, appends the managers, then completes the
     * destinations work.
     */
    @Override
    public void onManagerRetrieved()
    {
        ContactManagerProcess pmProcess = getContactProcess();
        if (pmProcess != null)
        {
            pmProcess.detachFromListener(this);
            addManagerDestinations(pmProcess.getManagers());
        }

        notifyWorkCompleted("RetrieveMessageDestinations", null);
    }

    /**
     * Loads destinations when missing or stale, which in turn loads messages; otherwise loads
     * messages directly.
     */
    @Override
    public void resume()
    {
        super.resume();
        if ((destinations == null) || destinationsStale)
            retrieveDestinations();
        else
            retrieveMessages();
    }

    public Message getCurrentMessage()
    {
        return selectedMessage;
    }

    /**
     * Clears the cached state before the base class stops.
     */
    @Override
    public void stop()
    {
        resetState();
        super.stop();
    }

    @Override
    public int getProcessTitle()
    {
        return R.string.messages_process_title;
    }

    @Override
    public int getProcessResource()
    {
        return 0;
    }

    /**
     * Same handling as processError: unsubscribe and complete the destinations work so the chain
     * is not left waiting.
     */
    @Override
    public void workCancelled(BaseProcess process)
    {
        ContactManagerProcess pmProcess = getContactProcess();
        if (pmProcess != null)
            pmProcess.detachFromListener(this);

        notifyWorkCompleted("RetrieveMessageDestinations", null);
    }

    /**
     * Maps each completed work name to its callback; without a MessagesListener nothing runs,
     * including the chain from destinations to messages.
     */
    @Override
    protected void workCompleted(String name, Object result)
    {
        MessagesListener listener = getMessagesListener();
        if (listener != null)
        {
            if (name.equals("RetrieveMessages"))
            {
                // Images are applied after onMessagesLoaded returns, so the listener sees them
                // only when it reads the messages later.
                listener.onMessagesLoaded();
                applySenderImages(receivedState.messages);
                applySenderImages(sentState.messages);

                applyReceiverImages(receivedState.messages);
                applyReceiverImages(sentState.messages);
            }
            else if (name.equals("RetrieveMessageThread"))
            {
                listener.onThreadLoaded();
                applySenderImages(threadMessages);
                applyReceiverImages(threadMessages);
            }
            else if (name.equals("ChangeMessageStatus"))
            {
                clearSelection();
                listener.onStatusChanged();
            }
            else if (name.equals("DeleteMessage"))
            {
                clearSelection();
                listener.onMessageDeleted();
            }
            else if (name.equals("RetrieveMessageDestinations"))
            {
                // Destinations are now current, so the message load runs next.
                destinationsStale = false;
                retrieveMessages();
            }
            else if (name.equals("SendMessage"))
                listener.onMessageSent();
            else if (name.equals("GetMessageAttachment"))
            {
                // Continues with the next index until the last attachment is handled. Example: two
                // attachments: result 0 loads index 1; result 1 gives 1 + 1 >= 2, so the chain
                // ends.
                Integer nextIndex = (Integer) result;
                if ((nextIndex == null) || ((nextIndex + 1) >= attachmentMessage.getAttachments().size()))
                {
                    attachmentMessage = null;
                    listener.onAttachmentLoaded();
                }
                else
                    loadAttachment(nextIndex + 1);
            }
        }
    }

    /**
     * The folder is the list whose option or direction no longer matches its stored set; the
     * first argument is the list's previous direction, not the folder.
     */
    @Override
    public void onSelectionChanged(boolean receivedList, boolean ascending, SortOption<Message> oldOption, SortOption<Message> newOption)
    {
        // The received list counts as changed when either its direction or its option (compared by
        // reference) differs from receivedState; otherwise the sent list is assumed.
        folder = (this.receivedList.isAscending() != receivedState.ascending
                || this.receivedList.getSelectedItem() != receivedState.sortOption)
                ? MessageFolder.received : MessageFolder.sent;
        // Stores the new option and the given direction in the chosen set and re-sorts it;
        // onMessagesLoaded then lets the listener refresh its view.
        updateDeliverState(newOption, ascending);
        MessagesListener listener = getMessagesListener();
        if (listener != null)
            listener.onMessagesLoaded();
    }
}

/*
 * Turns server data about papers into SearchResult objects, either from an XML Document
 * (parsePaper) or from one DataSet row (paperFromRecord), and also posts push notifications and
 * syncs the user directory into a local database. Both paper builders read the top-level fields
 * themselves. Nested XML arrives as the text of a single element or column; they wrap it in a root
 * tag, reparse it, and hand it to parseAttachments, parseFeedbacks and parseVoteItems. Dates
 * arrive in UTC and are shown in the device's default time zone. The parse-error toasts and
 * getThumbnailUrl use the static context, so setContext must run before them.
 */
package app.image;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;

import app.common.AppUtils;
import flags.AppFlags;
import config.PaperConstants;
import app.model2.DataSet;
import app.model.PlaceItem;
import app.model.SearchResult;
import app.model.Section;
import app.model.SelectOption;
import app.config.SessionInfo;
import app.store.MessageDatabase;
import util.KeyboardUtil;
import app.util.DataSetHelper;
import app.util.InitialSoundUtil;
import app.util.PreferenceStore;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import kr.co.lanleto.companity.MainActivity;
import kr.co.lanleto.everwork.R;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds only static members; the one piece of state is appContext, shared by every caller.
 */
public class PaperParser {

    /**
     * Reads each Feedback element into a SelectOption whose id is the EmpSeq text and whose code
     * is the UserName. It files the option in paper's tags map and its FeedbackValue in the scores
     * map, both keyed by that id. Both maps must already exist; the callers create them when null.
     * A repeated EmpSeq overwrites the earlier entry, so for id 42 with values 3 then 5 the stored
     * score ends as 5.
     */
    private static void parseFeedbacks(SearchResult paper, NodeList feedbackItems) {
        for (int j = 0; j < feedbackItems.getLength(); j++) {
            Element e = (Element) feedbackItems.item(j);
            SelectOption feed = new SelectOption();

            NodeList feedFromItems = e.getElementsByTagName("EmpSeq");
            if (feedFromItems.getLength() > 0) {
                feed.setId(feedFromItems.item(0).getChildNodes().item(0).getNodeValue());
            }

            // Integer.valueOf throws NumberFormatException for non-numeric text, and nothing here
            // catches it, so it reaches the caller.
            NodeList scoreItems = e.getElementsByTagName("FeedbackValue");
            if (scoreItems.getLength() > 0) {
                String value = scoreItems.item(0).getChildNodes().item(0).getNodeValue();
                paper.getScores().put(feed.getId(), Integer.valueOf(value));
            }

            NodeList userNameItems = e.getElementsByTagName("UserName");
            if (userNameItems.getLength() > 0) {
                feed.setCode(userNameItems.item(0).getChildNodes().item(0).getNodeValue());
            }

            paper.getTags().put(feed.getId(), feed);
        }
    }

    private static void parseAttachments(SearchResult paper, NodeList attachmentItems) {
        // Rebuilds paper's item list from PaperAttachment elements, one PlaceItem per usable
        // entry, with its kind stored in the subtitle as "image", "video", "map", "event" or
        // "link". A fresh list is set first, so any earlier items are replaced, not appended to.
        paper.setItems(new ArrayList<>());

        // Date format pattern
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // Date format with UTC timezone
        SimpleDateFormat formatUTC = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        formatUTC.setTimeZone(TimeZone.getTimeZone("UTC"));

        for (int i = 0; i < attachmentItems.getLength(); i++) {
            Element e = (Element) attachmentItems.item(i);

            NodeList attachmentID = e.getElementsByTagName("AttachmentID");
            PlaceItem p = new PlaceItem();
            String title = null;
            // The AttachmentID text becomes the title for media, map and event entries; link
            // entries never set a title.
            if (attachmentID.getLength() > 0) {
                title = attachmentID.item(0).getChildNodes().item(0).getNodeValue();
            }
            NodeList attachTypeItems = e.getElementsByTagName("AttachType");
            // Elements with no AttachType are skipped entirely, because the add at the end of the
            // loop sits inside this check.
            if (attachTypeItems.getLength() > 0) {
                String attachType = attachTypeItems.item(0).getChildNodes().item(0).getNodeValue();
                // Inside this switch, continue moves to the next attachment and skips the add,
                // while break falls through to it. So unknown types and media entries without a
                // MediaURL are dropped.
                switch (attachType) {
                    case "1":
                    case "2":
                        NodeList mediaURLItems = e.getElementsByTagName("MediaURL");
                        if (mediaURLItems.getLength() > 0) {
                            // The URL is what KeyboardUtil.getImageUrl returns for the file
                            // service base, the raw MediaURL text and the paper attachment folder
                            // string. Type "1" is labelled image and "2" video.
                            String url = KeyboardUtil.getImageUrl(PaperConstants.fileServiceUrl, mediaURLItems.item(0).getChildNodes().item(0).getNodeValue(), "\\\\Companity\\\\PaperAttachments\\\\");
                            p.setSubtitle(attachType.equals("1") ? "image" : "video");
                            p.setTitle(title);
                            p.setUrl(url);
                        } else {
                            continue;
                        }
                        break;
                    case "3":
                        p.setTitle(title);
                        p.setSubtitle("map");

                        NodeList mapNameItems = e.getElementsByTagName("LocationName");
                        if (mapNameItems.getLength() > 0) {
                            // An empty LocationName element has no child node, so the place name,
                            // kept through setPhone, becomes an empty string rather than staying
                            // unset.
                            if (mapNameItems.item(0).getChildNodes().item(0) != null) {
                                p.setPhone(mapNameItems.item(0).getChildNodes().item(0).getNodeValue());
                            } else {
                                p.setPhone("");
                            }
                        }

                        NodeList mapLatitudeItems = e.getElementsByTagName("Latitude");
                        if (mapLatitudeItems.getLength() > 0) {
                            if (mapLatitudeItems.item(0) != null) {
                                p.setLatitude(Double.parseDouble(mapLatitudeItems.item(0).getChildNodes().item(0).getNodeValue()));
                            }
                        }
                        NodeList mapLongitude = e.getElementsByTagName("Longitude");
                        if (mapLongitude.getLength() > 0) {
                            if (mapLongitude.item(0) != null) {
                                p.setLongitude(Double.parseDouble(mapLongitude.item(0).getChildNodes().item(0).getNodeValue()));
                            }
                        }
                        break;
                    case "5":
                        p.setTitle(title);
                        p.setSubtitle("event");

                        NodeList eventNameItems = e.getElementsByTagName("LocationName");
                        if (eventNameItems.getLength() > 0) {
                            if (eventNameItems.item(0).getChildNodes().item(0) != null) {
                                p.setPhone(eventNameItems.item(0).getChildNodes().item(0).getNodeValue());
                            } else {
                                p.setPhone("");
                            }
                        }

                        NodeList eventLatitudeItems = e.getElementsByTagName("Latitude");
                        if (eventLatitudeItems.getLength() > 0) {
                            if (eventLatitudeItems.item(0) != null) {
                                p.setLatitude(Double.parseDouble(eventLatitudeItems.item(0).getChildNodes().item(0).getNodeValue()));
                            }
                        }
                        NodeList eventLongitudeItems = e.getElementsByTagName("Longitude");
                        if (eventLongitudeItems.getLength() > 0) {
                            if (eventLongitudeItems.item(0) != null) {
                                p.setLongitude(Double.parseDouble(eventLongitudeItems.item(0).getChildNodes().item(0).getNodeValue()));
                            }
                        }
                        // AllDayEvent must be read before the begin and end times, because the
                        // checked flag it sets chooses which formatter parses them.
                        NodeList isAllDayEvent = e.getElementsByTagName("AllDayEvent");
                        if (isAllDayEvent.getLength() > 0) {
                            if (isAllDayEvent.item(0) != null) {
                                p.setChecked(isAllDayEvent.item(0).getChildNodes().item(0).getNodeValue().equals("1"));
                            }
                        }
                        NodeList eventBeginTime = e.getElementsByTagName("EventBeginTime");
                        if (eventBeginTime.getLength() > 0) {
                            if (eventBeginTime.item(0) != null) {
                                try {
                                    // The "T" separator is replaced by a space to fit the pattern,
                                    // and the result is kept as epoch milliseconds. All-day values
                                    // go through the device-zone formatter and timed ones through
                                    // the UTC formatter. For example, a value ending T09:30:00
                                    // read as UTC is the instant shown as 18:30 on a device at
                                    // UTC+9. A parse failure leaves the start time unset.
                                    p.setStartTime(p.isChecked() ? format.parse(eventBeginTime.item(0).getChildNodes().item(0).getNodeValue().replace("T", " ")).getTime() : formatUTC.parse(eventBeginTime.item(0).getChildNodes().item(0).getNodeValue().replace("T", " ")).getTime());
                                } catch (ParseException ignored) {
                                }
                            }
                        }
                        NodeList eventEndTime = e.getElementsByTagName("EventEndTime");
                        if (eventEndTime.getLength() > 0) {
                            if (eventEndTime.item(0) != null) {
                                try {
                                    // Same rule as the begin time; a failed parse leaves only the
                                    // end time unset.
                                    p.setEndTime(p.isChecked() ? format.parse(eventEndTime.item(0).getChildNodes().item(0).getNodeValue().replace("T", " ")).getTime() : formatUTC.parse(eventEndTime.item(0).getChildNodes().item(0).getNodeValue().replace("T", " ")).getTime());
                                } catch (ParseException ignored) {
                                }
                            }
                        }
                        NodeList eventTitle = e.getElementsByTagName("EventTitle");
                        if (eventTitle.getLength() > 0) {
                            if (eventTitle.item(0) != null) {
                                p.setNote(eventTitle.item(0).getChildNodes().item(0).getNodeValue());
                            }
                        }
                        break;
                    // Link entries keep the page title, snippet, URL and thumbnail in PlaceItem's
                    // city, region, zip code and country fields.
                    case "4":
                        p.setSubtitle("link");

                        NodeList pageTitle = e.getElementsByTagName("PageTitle");
                        if (pageTitle.getLength() > 0) {
                            p.setCity(pageTitle.item(0).getChildNodes().item(0).getNodeValue());
                        }

                        NodeList pageSnippet = e.getElementsByTagName("PageSnippet");
                        if (pageSnippet.getLength() > 0) {
                            p.setRegion(pageSnippet.item(0).getChildNodes().item(0).getNodeValue());
                        }

                        NodeList pageURL = e.getElementsByTagName("PageURL");
                        if (pageURL.getLength() > 0) {
                            p.setZipCode(pageURL.item(0).getChildNodes().item(0).getNodeValue());
                        }

                        NodeList thumbnailURL = e.getElementsByTagName("PageThumbnail");
                        if (thumbnailURL.getLength() > 0) {
                            // The thumbnail element may be empty, so its child node is checked
                            // before reading; the other link fields assume text is present.
                            Node n = thumbnailURL.item(0).getChildNodes().item(0);
                            if (n != null) {
                                p.setCountry(n.getNodeValue());
                            }
                        }
                        break;
                    default:
                        continue;
                }
                paper.getItems().add(p);
            }
        }
    }

    /**
     * Builds an employee thumbnail download URL from the FileServiceUrl preference (empty when
     * unset), a fixed query and the session's file server directory. For empId "42" the result
     * ends in EmpSeq_42.jpg. The preference store is opened with appContext, so setContext must
     * have run.
     */
    public static String getThumbnailUrl(String empId) {
        PreferenceStore store = new PreferenceStore(appContext);
        String defaultUrl = store.getString("FileServiceUrl", "");
        defaultUrl += "downloadImage?filePath=" + SessionInfo.fileServerDir + "%5COrg%5CThumbnail%5CEmpSeq_" + empId + ".jpg";
        return defaultUrl;
    }

    /**
     * Turns each VoteItem element into a Section and stores it in paper's sections map under its
     * VoteID as a string, so VoteID 7 is keyed "7" and a repeated id replaces the earlier section.
     * Callers must create the sections map and set paper's count (the vote item type) beforehand,
     * because both are read here.
     */
    private static void parseVoteItems(SearchResult paper, NodeList voteItems) {

        // Date pattern to convert each vote item to date format
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        for (int j = 0; j < voteItems.getLength(); j++) {
            Element e = (Element) voteItems.item(j);
            Section section = new Section();

            NodeList titleItems = e.getElementsByTagName("VoteTitle");
            if (titleItems.getLength() > 0) {
                NodeList _items = titleItems.item(0).getChildNodes();
                if (_items.getLength() > 0) {
                    String rawValue = _items.item(0).getNodeValue();
                    // Text-type votes keep the title as sent. Any other item type treats it as a
                    // yyyy-MM-dd date and shows it in the default locale's long date style.
                    if (paper.getCount() == PaperConstants.ITEM_TYPE_TEXT) {
                        section.setName(rawValue);
                    } else {
                        try {
                            Date date = dateFormat.parse(rawValue);
                            section.setName(DateFormat.getDateInstance(DateFormat.LONG).format(date));
                        } catch (ParseException parseEx) {
                            // An unparseable date gives an empty name and a short toast through
                            // appContext; the loop then carries on with the remaining fields.
                            section.setName("");
                            Toast.makeText(appContext, R.string.vote_option_parse_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

            NodeList _items = e.getElementsByTagName("VoteID");
            if (_items.getLength() > 0) {
                // VoteID, VoteCount and VoteLimit go into position, level and limit. Each throws
                // NumberFormatException if its text is not an integer.
                section.setPosition(Integer.parseInt(_items.item(0).getChildNodes().item(0).getNodeValue()));
            }

            _items = e.getElementsByTagName("VoteCount");
            if (_items.getLength() > 0) {
                section.setLevel(Integer.parseInt(_items.item(0).getChildNodes().item(0).getNodeValue()));
            }

            _items = e.getElementsByTagName("VoteLimit");
            if (_items.getLength() > 0) {
                section.setLimit(Integer.parseInt(_items.item(0).getChildNodes().item(0).getNodeValue()));
            }

            _items = e.getElementsByTagName("UserVote");
            if (_items.getLength() > 0) {
                // A UserVote of "1" marks the section as open; any other text leaves it false.
                section.setOpen(_items.item(0).getChildNodes().item(0).getNodeValue().equals("1"));
            }

            _items = e.getElementsByTagName("VoteAttachments");
            // The attachment list arrives as text inside VoteAttachments, so it is wrapped in a
            // root tag and parsed as a separate document. The entries list is only created when
            // that text exists.
            if (_items.getLength() > 0 && _items.item(0).getChildNodes().item(0) != null) {
                Document voteAttachmentsDoc = DataSetHelper.stringToDocument("<VoteAttachments>" + _items.item(0).getChildNodes().item(0).getNodeValue() + "</VoteAttachments>");
                NodeList attachments = voteAttachmentsDoc.getElementsByTagName("VoteAttachment");
                section.setEntries(new ArrayList<>());

                for (int k = 0; k < attachments.getLength(); k++) {
                    Element voteAttachment = (Element) attachments.item(k);
                    // Empty VoteAttachment elements are skipped before any PlaceItem is made for
                    // them.
                    if (!voteAttachment.hasChildNodes()) {
                        continue;
                    }

                    PlaceItem place = new PlaceItem();
                    NodeList attachTypeItems = voteAttachment.getElementsByTagName("AttachType");
                    if (attachTypeItems.getLength() > 0) {
                        NodeList attachmentIDItems = voteAttachment.getElementsByTagName("AttachmentID");
                        if (attachmentIDItems.getLength() > 0) {
                            place.setTitle(attachmentIDItems.item(0).getChildNodes().item(0).getNodeValue());
                        }

                        String attachType = attachTypeItems.item(0).getChildNodes().item(0).getNodeValue();
                        switch (attachType) {
                            case "1": // image
                            case "2": // video
                                NodeList urlItems = voteAttachment.getElementsByTagName("MediaURL");
                                if (urlItems.getLength() > 0) {
                                    try {
                                        // Unlike paper attachments, vote media URLs are
                                        // URL-decoded as UTF-8 before getImageUrl is called with
                                        // the vote attachment folder string. If the catch fires it
                                        // only logs, and url and subtitle stay unset.
                                        String url = URLDecoder.decode(urlItems.item(0).getChildNodes().item(0).getNodeValue(), "UTF-8");
                                        url = KeyboardUtil.getImageUrl(PaperConstants.fileServiceUrl, url, "\\\\Companity\\\\VoteAttachments\\\\");
                                        place.setUrl(url);
                                        place.setSubtitle(attachType.equals("1") ? "image" : "video");
                                    } catch (UnsupportedEncodingException ex) {
                                        ex.printStackTrace();
                                    }
                                }
                                break;
                            case "3": // map
                                place.setSubtitle("map");
                                NodeList locationItems = voteAttachment.getElementsByTagName("LocationName");
                                if (locationItems.getLength() > 0) {
                                    Node n = locationItems.item(0).getChildNodes().item(0);
                                    if (n != null) {
                                        place.setPhone(n.getNodeValue());
                                    }
                                }

                                NodeList geoLocLon = voteAttachment.getElementsByTagName("Longitude");
                                if (geoLocLon.getLength() > 0) {
                                    place.setLongitude(Double.parseDouble(geoLocLon.item(0).getChildNodes().item(0).getNodeValue()));
                                }

                                NodeList geoLocLat = voteAttachment.getElementsByTagName("Latitude");
                                if (geoLocLat.getLength() > 0) {
                                    place.setLatitude(Double.parseDouble(geoLocLat.item(0).getChildNodes().item(0).getNodeValue()));
                                }
                                break;
                            case "4": // link
                                place.setSubtitle("link");

                                NodeList titles = voteAttachment.getElementsByTagName("PageTitle");
                                if (titles.getLength() > 0) {
                                    place.setCity(titles.item(0).getChildNodes().item(0).getNodeValue());
                                }

                                NodeList snippets = voteAttachment.getElementsByTagName("PageSnippet");
                                if (snippets.getLength() > 0) {
                                    place.setRegion(snippets.item(0).getChildNodes().item(0).getNodeValue());
                                }

                                NodeList links = voteAttachment.getElementsByTagName("PageURL");
                                if (links.getLength() > 0) {
                                    place.setZipCode(links.item(0).getChildNodes().item(0).getNodeValue());
                                }

                                NodeList thumbnails = voteAttachment.getElementsByTagName("PageThumbnail");
                                if (thumbnails.getLength() > 0 && thumbnails.item(0).getChildNodes().item(0) != null) {
                                    place.setCountry(thumbnails.item(0).getChildNodes().item(0).getNodeValue());
                                }
                                break;
                            default:
                                // As in parseAttachments, continue here skips the add, so entries
                                // of unknown type never reach the section.
                                continue;
                        }

                        section.getEntries().add(place);
                    }
                }
            }

            // The section is stored whether or not any of its child elements were present.
            paper.getSections().put(String.valueOf(section.getPosition()), section);
        }
    }

    /**
     * Posts a high-priority notification for an FCM message on the "NotiChannel" channel. Tapping
     * it reopens MainActivity with the paper key or program number taken from the message data.
     */
    public static void showNotification(Context context, RemoteMessage message) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "NotiChannel").setSmallIcon(R.drawable.app_icon).setAutoCancel(true);

        // A data-only FCM message has no notification payload: its data's title and body are shown.
        RemoteMessage.Notification notification = message.getNotification();
        builder.setContentText(notification != null ? notification.getBody() : message.getData().get("body"));
        builder.setContentTitle(notification != null ? notification.getTitle() : message.getData().get("title"));
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);

        Map<String, String> data = message.getData();
        boolean isCompanityMode = AppFlags.COMPANITY_MODE;

        Intent intent = new Intent(context, MainActivity.class);
        // With CLEAR_TOP and SINGLE_TOP together, a MainActivity already on top receives the
        // extras in onNewIntent instead of a new copy being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // The same id serves as the PendingIntent request code and the notification id.
        int notificationId = AppUtils.nextId();

        String tag = null;
        // paperKey wins over pgmSeq when both are present, and the chosen value also becomes the
        // notification tag. With neither key, the tag stays null and the intent is marked
        // emptyNotification.
        if (data.containsKey("paperKey")) {
            tag = data.get("paperKey");
            intent.putExtra("ISCOMPANITYMODE", true);
            intent.putExtra("paperKey", tag);
        } else if (data.containsKey("pgmSeq")) {
            tag = data.get("pgmSeq");
            intent.putExtra("pgmSeq", tag);
        } else {
            intent.putExtra("emptyNotification", true);
        }

        PendingIntent pendingIntent;
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= Build.VERSION_CODES.M) {
            // FLAG_IMMUTABLE exists only from API 23. Extras do not tell PendingIntents apart, so
            // the notification id is used as the request code to keep each one separate.
            pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            // Before API 23, an existing PendingIntent with the same request code is reused and
            // its extras are updated.
            pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        builder.setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From API 26 a notification needs a channel. Creating one whose id already exists keeps
        // the existing channel's importance, so repeating this for every message does not reset
        // user changes.
        if (sdkVersion >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel("NotiChannel", "NotiChannel", importance);
            channel.enableLights(true);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }

        // Tag and id together identify the notification, so a later notify with the same pair
        // would replace this one.
        notificationManager.notify(
                tag,
                notificationId,
                builder.build());
    }

    /**
     * Builds a SearchResult from a paper detail XML document by finding each tag anywhere in it
     * and reading the first match's first child text. Absent tags leave fields unset. Most flags
     * tolerate an empty element, but plain text fields assume text is present. Boolean flags are
     * true only for the text "1", or "2" for voteSelectionType.
     */
    public static SearchResult parsePaper(Document doc) {
        SearchResult paper = new SearchResult();

        // Date format for display
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");

        // Date formats with UTC time zone
        SimpleDateFormat dateFormatUTC = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateFormatUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
        // dateFormatUTC2 has the same pattern and zone as dateFormatUTC and is used only for the
        // vote closing time.
        SimpleDateFormat dateFormatUTC2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateFormatUTC2.setTimeZone(TimeZone.getTimeZone("UTC"));

        // Define Phone default timezone for display
        dateFormat.setTimeZone(TimeZone.getDefault());

        // The generic SearchResult setters carry paper meanings here: creator name goes into
        // category, receiver into text, title into description and paper type into page index.
        NodeList _items = doc.getElementsByTagName("paperID");
        if (_items.getLength() > 0) {
            paper.setId(_items.item(0).getChildNodes().item(0).getNodeValue());
        }

        _items = doc.getElementsByTagName("createdByName");
        if (_items.getLength() > 0) {
            paper.setCategory(_items.item(0).getChildNodes().item(0).getNodeValue());
        }

        _items = doc.getElementsByTagName("receiver");
        if (_items.getLength() > 0) {
            paper.setText(_items.item(0).getChildNodes().item(0).getNodeValue());
        }

        _items = doc.getElementsByTagName("multiReceiver");
        if (_items.getLength() > 0) {
            Node n = _items.item(0).getChildNodes().item(0);
            if (n != null) {
                paper.setFlagged(n.getNodeValue().equals("1"));
            }
        }

        _items = doc.getElementsByTagName("title");
        if (_items.getLength() > 0) {
            paper.setDescription(_items.item(0).getChildNodes().item(0).getNodeValue());
        }

        // paperType must be an integer; its value later decides whether vote items are read.
        _items = doc.getElementsByTagName("paperType");
        if (_items.getLength() > 0) {
            paper.setPageIndex(Integer.parseInt(_items.item(0).getChildNodes().item(0).getNodeValue()));
        }

        _items = doc.getElementsByTagName("empSeq");
        if (_items.getLength() > 0) {
            paper.setSubcategory(_items.item(0).getChildNodes().item(0).getNodeValue());
        }

        _items = doc.getElementsByTagName("pgmSeq");
        if (_items.getLength() > 0) {
            paper.setKeyword(_items.item(0).getChildNodes().item(0).getNodeValue());
        }

        _items = doc.getElementsByTagName("isPinned");
        if (_items.getLength() > 0) {
            Node n = _items.item(0).getChildNodes().item(0);
            if (n != null) {
                paper.setArchived(n.getNodeValue().equals("1"));
            }
        }

        _items = doc.getElementsByTagName("isHidden");
        if (_items.getLength() > 0) {
            Node n = _items.item(0).getChildNodes().item(0);
            if (n != null) {
                paper.setActive(n.getNodeValue().equals("1"));
            }
        }

        _items = doc.getElementsByTagName("isOfficial");
        if (_items.getLength() > 0) {
            Node n = _items.item(0).getChildNodes().item(0);
            if (n != null) {
                paper.setLocked(n.getNodeValue().equals("1"));
            }
        }

        _items = doc.getElementsByTagName("hasVoteLimit");
        if (_items.getLength() > 0) {
            Node n = _items.item(0).getChildNodes().item(0);
            if (n != null) {
                paper.setValid(n.getNodeValue().equals("1"));
            }
        }

        _items = doc.getElementsByTagName("VoteClosed");
        if (_items.getLength() > 0) {
            Node n = _items.item(0).getChildNodes().item(0);
            if (n != null) {
                paper.setLoaded(n.getNodeValue().equals("1"));
            }
        }

        // createdDate is converted here with a toast on failure, and again in the try block below,
        // whose result replaces this one when it succeeds. On failure here the payload is set to
        // an empty string.
        _items = doc.getElementsByTagName("createdDate");
        if (_items.getLength() > 0) {
            try {
                paper.setPayload(dateFormat.format(dateFormatUTC.parse(_items.item(0).getChildNodes().item(0).getNodeValue().replace("T", " "))));
            } catch (ParseException e) {
                e.printStackTrace();
                paper.setPayload("");
                Toast.makeText(appContext, R.string.paper_date_parse_error, Toast.LENGTH_SHORT).show();
            }
        }

        _items = doc.getElementsByTagName("voteSelectionType");
        if (_items.getLength() > 0) {
            Node n = _items.item(0).getChildNodes().item(0);
            if (n != null) {
                // A selection type of "2" sets the visible flag; any other value clears it.
                paper.setVisible(n.getNodeValue().equals("2"));
            }
        }

        _items = doc.getElementsByTagName("createdBy");
        if (_items.getLength() > 0) {
            paper.setCaption(_items.item(0).getChildNodes().item(0).getNodeValue());
        }

        _items = doc.getElementsByTagName("canAddItem");
        if (_items.getLength() > 0) {
            Node n = _items.item(0).getChildNodes().item(0);
            if (n != null) {
                paper.setDirty(n.getNodeValue().equals("1"));
            }
        }

        _items = doc.getElementsByTagName("paperAttachments");
        if (_items.getLength() > 0) {
            Node n = _items.item(0).getChildNodes().item(0);
            if (n != null) {
                // The attachment XML arrives as the text of one element. Wrapping it in a single
                // root element lets several PaperAttachment fragments parse as one document.
                Document paperAttachmentsDoc = DataSetHelper.stringToDocument("<PaperAttachments>" + n.getNodeValue() + "</PaperAttachments>");
                NodeList attachments = paperAttachmentsDoc.getElementsByTagName("PaperAttachment");
                parseAttachments(paper, attachments);
            }
        }

        // The user's own feedback value creates the scores and tags maps and is stored under the
        // session user seq turned into a string.
        _items = doc.getElementsByTagName("feedbackValue");
        if (_items.getLength() > 0) {
            Node n = _items.item(0).getChildNodes().item(0);
            if (n != null) {
                paper.setScores(new HashMap<>());
                paper.setTags(new HashMap<>());
                paper.getScores().put(String.valueOf(SessionInfo.userSeq), Integer.parseInt(n.getNodeValue()));
            }
        }

        // A missing or empty feedbackCount gives a rating of 0.
        _items = doc.getElementsByTagName("feedbackCount");
        Node countNode;
        if (_items.getLength() > 0 && (countNode = _items.item(0).getChildNodes().item(0)) != null) {
            paper.setRating(Integer.parseInt(countNode.getNodeValue()));
        } else {
            paper.setRating(0);
        }

        _items = doc.getElementsByTagName("feedbacks");
        if (_items.getLength() > 0) {
            Node n = _items.item(0).getChildNodes().item(0);
            if (n != null) {
                // The maps are created only if feedbackValue has not already created them. The
                // user's own score therefore survives, unless the Feedbacks list has an entry with
                // the same id, which then replaces it.
                if (paper.getScores() == null) {
                    paper.setScores(new HashMap<>());
                    paper.setTags(new HashMap<>());
                }

                Document scoresDoc = DataSetHelper.stringToDocument("<Feedbacks>" + n.getNodeValue() + "</Feedbacks>");
                NodeList scores = scoresDoc.getElementsByTagName("Feedback");
                parseFeedbacks(paper, scores);
            }
        }

        // Vote papers always read vote items; schedule papers do so only when a voteItems tag
        // exists.
        _items = doc.getElementsByTagName("voteItems");
        if (paper.getPageIndex() == PaperConstants.TYPE_VOTE ||
                (_items.getLength() > 0 && paper.getPageIndex() == PaperConstants.TYPE_SCHEDULE)) {
            Node n = _items.item(0).getChildNodes().item(0);
            if (n != null) {
                // A missing or empty voteVisibilityType gives a total of 0.
                _items = doc.getElementsByTagName("voteVisibilityType");
                Node visibilityNode;
                if (_items.getLength() > 0 && (visibilityNode = _items.item(0).getChildNodes().item(0)) != null) {
                    paper.setTotal(Integer.parseInt(visibilityNode.getNodeValue()));
                } else {
                    paper.setTotal(0);
                }

                // The item type defaults to text. It is stored as count before parseVoteItems
                // runs, because that method reads it to decide how to name each section.
                int voteItemType = PaperConstants.ITEM_TYPE_TEXT;
                _items = doc.getElementsByTagName("voteItemType");
                if (_items.getLength() > 0) {
                    Node s = _items.item(0).getChildNodes().item(0);
                    if (s != null) {
                        voteItemType = Integer.parseInt(s.getNodeValue());
                    }
                }
                paper.setCount(voteItemType);

                // An existing sections map is kept and added to.
                if (paper.getSections() == null) {
                    paper.setSections(new HashMap<>());
                }

                Document voteItemsDoc = DataSetHelper.stringToDocument("<VoteItems>" + n.getNodeValue() + "</VoteItems>");
                NodeList voteItems = voteItemsDoc.getElementsByTagName("VoteItem");
                parseVoteItems(paper, voteItems);
            }
        }

        // These conversions share one try, so the first value that fails to parse stops every
        // later one in the block. For example, a bad voteClosingTime leaves the created, updated,
        // archived and seen times untouched. Each conversion turns the T separator into a space,
        // reads the value as UTC and formats it in the device zone.
        try {
            _items = doc.getElementsByTagName("voteClosingTime");
            if (_items.getLength() > 0) {
                Node n = _items.item(0).getChildNodes().item(0);
                if (n != null) {
                    paper.setTitle(dateFormat.format(dateFormatUTC2.parse(n.getNodeValue().replace("T", " "))));
                }
            }

            _items = doc.getElementsByTagName("createdDate");
            if (_items.getLength() > 0) {
                Node n = _items.item(0).getChildNodes().item(0);
                if (n != null) {
                    paper.setPayload(dateFormat.format(dateFormatUTC.parse(n.getNodeValue().replace("T", " "))));
                }
            }

            // updatedDate sets both a display string and the epoch milliseconds. Without it, the
            // token copies the created-date display string and the timestamp stays unset.
            _items = doc.getElementsByTagName("updatedDate");
            if (_items.getLength() > 0) {
                Node n = _items.item(0).getChildNodes().item(0);
                if (n != null) {
                    Date _date = dateFormatUTC.parse(n.getNodeValue().replace("T", " "));
                    paper.setToken(dateFormat.format(_date));
                    paper.setTimestamp(_date.getTime());
                } else {
                    paper.setToken(paper.getPayload().toString());
                }
            } else {
                paper.setToken(paper.getPayload().toString());
            }

            _items = doc.getElementsByTagName("archivedTime");
            if (_items.getLength() > 0) {
                Node n = _items.item(0).getChildNodes().item(0);
                if (n != null) {
                    // The archived time is passed as display text through onTextChanged.
                    paper.onTextChanged(dateFormat.format(dateFormatUTC.parse(n.getNodeValue().replace("T", " "))));
                }
            }

            _items = doc.getElementsByTagName("seen");
            if (_items.getLength() > 0) {
                Node n = _items.item(0).getChildNodes().item(0);
                if (n != null) {
                    // seen is stored as epoch milliseconds, not as display text.
                    paper.setModifiedTime(dateFormatUTC.parse(n.getNodeValue().replace("T", " ")).getTime());
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The remaining flags and strings sit outside the try, so they are read even when a date
        // failed to parse.
        _items = doc.getElementsByTagName("notiYN");
        if (_items.getLength() > 0) {
            Node n = _items.item(0).getChildNodes().item(0);
            if (n != null) {
                paper.setMoreAvailable(n.getNodeValue().equals("1"));
            }
        }

        _items = doc.getElementsByTagName("opinionEnabled");
        if (_items.getLength() > 0) {
            Node n = _items.item(0).getChildNodes().item(0);
            if (n != null) {
                paper.setSelected(n.getNodeValue().equals("1"));
            }
        }

        _items = doc.getElementsByTagName("remarks");
        if (_items.getLength() > 0) {
            Node n = _items.item(0).getChildNodes().item(0);
            if (n != null) {
                paper.setLabel(n.getNodeValue());
            }
        }

        _items = doc.getElementsByTagName("remarkScript");
        if (_items.getLength() > 0) {
            Node n = _items.item(0).getChildNodes().item(0);
            if (n != null) {
                paper.setMessage(n.getNodeValue());
            }
        }

        _items = doc.getElementsByTagName("updateType");
        if (_items.getLength() > 0) {
            Node n = _items.item(0).getChildNodes().item(0);
            if (n != null) {
                paper.setHint(n.getNodeValue());
            }
        }

        return paper;
    }

    /**
     * Builds a SearchResult from one DataSet row with the same field mapping as parsePaper,
     * looking columns up by name instead of tags. Unlike parsePaper, it expects PaperType to hold
     * an integer and CreatedDate to be present. It reads created, updated, archived and seen times
     * with milliseconds.
     */
    public static SearchResult paperFromRecord(DataSet.Row record) {
        SearchResult paper = new SearchResult();

        // Date format for display
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");

        // Date formats with UTC time zone
        SimpleDateFormat dateFormatUTC = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        dateFormatUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The vote closing time carries no milliseconds, so it is read with this second pattern;
        // the .SSS pattern above serves the other times.
        SimpleDateFormat dateFormatUTC2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateFormatUTC2.setTimeZone(TimeZone.getTimeZone("UTC"));

        // Define Phone default timezone for display
        dateFormat.setTimeZone(TimeZone.getDefault());

        paper.setId(record.getValueByColumn("PaperID"));
        paper.setCategory(record.getValueByColumn("CreatedByName"));
        paper.setText(record.getValueByColumn("Receiver"));

        if (record.getValueByColumn("MultiReceiver") != null) {
            paper.setFlagged(record.getValueByColumn("MultiReceiver").equals("1"));
        }

        paper.setDescription(record.getValueByColumn("Title"));
        paper.setSubcategory(record.getValueByColumn("EmpSeq"));
        paper.setKeyword(record.getValueByColumn("PgmSeq"));
        // PaperType is parsed without a null check, so every row must carry an integer there.
        paper.setPageIndex(Integer.parseInt(record.getValueByColumn("PaperType")));
        if (record.getValueByColumn("IsPinned") != null) {
            paper.setArchived(record.getValueByColumn("IsPinned").equals("1"));
        }

        if (record.getValueByColumn("IsHidden") != null) {
            paper.setActive(record.getValueByColumn("IsHidden").equals("1"));
        }

        if (record.getValueByColumn("IsOfficial") != null) {
            paper.setLocked(record.getValueByColumn("IsOfficial").equals("1"));
        }
        // A missing column reads as false for these three flags, whereas the flags above are left
        // unset when their column is null.
        paper.setValid(record.getValueByColumn("HasVoteLimit") != null && record.getValueByColumn("HasVoteLimit").equals("1"));
        paper.setVisible(record.getValueByColumn("VoteSelectionType") != null && record.getValueByColumn("VoteSelectionType").equals("2"));
        paper.setCaption(record.getValueByColumn("CreatedBy"));
        paper.setDirty(record.getValueByColumn("CanAddItem") != null && record.getValueByColumn("CanAddItem").equals("1"));

        // Any non-null PaperAttachments text replaces the item list; an empty string yields an
        // empty list.
        String attachmentItems = record.getValueByColumn("PaperAttachments");
        if (attachmentItems != null) {
            Document paperAttachmentsDoc = DataSetHelper.stringToDocument("<PaperAttachments>" + attachmentItems + "</PaperAttachments>");
            NodeList attachments = paperAttachmentsDoc.getElementsByTagName("PaperAttachment");
            parseAttachments(paper, attachments);
        }

        // Only a non-empty FeedbackValue creates the score maps.
        if (record.getValueByColumn("FeedbackValue") != null && record.getValueByColumn("FeedbackValue").length() > 0) {
            paper.setScores(new HashMap<>());
            paper.setTags(new HashMap<>());
            // The user's own score is keyed by PaperConstants.empSeq here, whereas
            // parsePaper keys it by the session user seq.
            paper.getScores().put(PaperConstants.empSeq, Integer.parseInt(record.getValueByColumn("FeedbackValue")));
        }

        // A missing or empty FeedbackCount gives a rating of 0.
        if (record.getValueByColumn("FeedbackCount") != null && record.getValueByColumn("FeedbackCount").length() > 0) {
            paper.setRating(Integer.parseInt(record.getValueByColumn("FeedbackCount")));
        } else {
            paper.setRating(0);
        }

        String scoreItems = record.getValueByColumn("Feedbacks");
        if (scoreItems != null) {
            if (paper.getScores() == null) {
                paper.setScores(new HashMap<>());
                paper.setTags(new HashMap<>());
            }

            Document scoresDoc = DataSetHelper.stringToDocument("<Feedbacks>" + scoreItems + "</Feedbacks>");
            NodeList scores = scoresDoc.getElementsByTagName("Feedback");
            parseFeedbacks(paper, scores);
        }

        // Vote papers always parse vote items; schedule papers do so only when VoteItems is
        // non-empty.
        String voteItemsRaw = record.getValueByColumn("VoteItems");
        if (paper.getPageIndex() == PaperConstants.TYPE_VOTE ||
                (voteItemsRaw != null && voteItemsRaw.length() > 0 && paper.getPageIndex() == PaperConstants.TYPE_SCHEDULE)) {
            // Visibility defaults to 0 when the column is null, and the item type defaults to text
            // when the column is null or empty. Count is set before parseVoteItems reads it.
            paper.setTotal(record.getValueByColumn("VoteVisibilityType") != null ? Integer.parseInt(record.getValueByColumn("VoteVisibilityType")) : 0);
            paper.setCount(record.getValueByColumn("VoteItemType") != null && record.getValueByColumn("VoteItemType").length() > 0 ? Integer.parseInt(record.getValueByColumn("VoteItemType")) : PaperConstants.ITEM_TYPE_TEXT);

            if (paper.getSections() == null) {
                paper.setSections(new HashMap<>());
            }

            Document voteItemsDoc = DataSetHelper.stringToDocument("<VoteItems>" + voteItemsRaw + "</VoteItems>");
            NodeList voteItems = voteItemsDoc.getElementsByTagName("VoteItem");
            parseVoteItems(paper, voteItems);
        }

        // As in parsePaper, one failed parse stops the remaining times in this block. CreatedDate
        // is read here without a null check.
        try {
            if (record.getValueByColumn("VoteClosingTime") != null && record.getValueByColumn("VoteClosingTime").length() > 0) {
                paper.setTitle(dateFormat.format(dateFormatUTC2.parse(record.getValueByColumn("VoteClosingTime").replace("T", " "))));
            }

            paper.setPayload(dateFormat.format(dateFormatUTC.parse(record.getValueByColumn("CreatedDate").replace("T", " "))));
            if (record.getValueByColumn("UpdatedDate") != null) {
                Date _date = dateFormatUTC.parse(record.getValueByColumn("UpdatedDate").replace("T", " "));
                paper.setToken(dateFormat.format(_date));
                paper.setTimestamp(_date.getTime());
            } else {
                // Without UpdatedDate, the token copies the created-date display string and the
                // timestamp stays unset.
                paper.setToken(paper.getPayload().toString());
            }

            if (record.getValueByColumn("ArchivedTime") != null && record.getValueByColumn("ArchivedTime").length() > 0) {
                paper.onTextChanged(dateFormat.format(dateFormatUTC.parse(record.getValueByColumn("ArchivedTime").replace("T", " "))));
            }

            if (record.getValueByColumn("Seen") != null) {
                paper.setModifiedTime(dateFormatUTC.parse(record.getValueByColumn("Seen").replace("T", " ")).getTime());
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The remaining columns are applied only when present; a missing one leaves its field
        // unset.
        if (record.getValueByColumn("VoteClosed") != null && record.getValueByColumn("VoteClosed").length() > 0) {
            paper.setLoaded(record.getValueByColumn("VoteClosed").equals("1"));
        }

        if (record.getValueByColumn("NotiYN") != null) {
            paper.setMoreAvailable(record.getValueByColumn("NotiYN").equals("1"));
        }

        if (record.getValueByColumn("OpinionEnabled") != null) {
            paper.setSelected(record.getValueByColumn("OpinionEnabled").equals("1"));
        }

        if (record.getValueByColumn("Remarks") != null) {
            paper.setLabel(record.getValueByColumn("Remarks"));
        }

        if (record.getValueByColumn("RemarkScript") != null) {
            paper.setMessage(record.getValueByColumn("RemarkScript"));
        }

        if (record.getValueByColumn("UpdateType") != null) {
            paper.setHint(record.getValueByColumn("UpdateType"));
        }

        return paper;
    }

    /**
     * Applies a user-directory update from the first table of database to the local
     * MessageDatabase inside one transaction. Rows with the matching type code are upserted into
     * CMPTYUsers, all others are deleted in one batch, and the greatest LastDateTime is saved as
     * the sync date. Returns true on every path that completes.
     */
    public static boolean syncUsers(DataSet.Database database, Activity activity) {
        MessageDatabase store = MessageDatabase.getInstance(activity);
        // One ContentValues is reused throughout. The session columns put first stay in it for
        // every user row and for the final sync row, while the per-user columns are overwritten
        // each iteration.
        ContentValues row = new ContentValues();

        row.put("Dsn", SessionInfo.dsnBis);
        row.put("CompanySeq", SessionInfo.companySeq);
        row.put("UserSeq", SessionInfo.userSeq);
        row.put("LanSeq", SessionInfo.appId);

        store.beginTransaction();

        ArrayList<String> deletionList = new ArrayList<>();
        String lastUpdateDate = null;
        StringBuilder s = new StringBuilder();

        for (DataSet.Row userRow : database.tables.get(0).rows) {
            String lastDateTime = userRow.getValueByColumn("LastDateTime");
            // LastDateTime values are compared as text ignoring case, so the greatest string wins;
            // the first row seeds the maximum.
            if (lastUpdateDate == null || (lastDateTime.compareToIgnoreCase(lastUpdateDate) > 0)) {
                lastUpdateDate = lastDateTime;
            }

            String deleteYN = userRow.getValueByColumn("TypeSeq");
            // Only the TypeSeq "3031001" upserts the user; any other value, including null, queues
            // its EmpSeq for deletion.
            if ("3031001".equals(deleteYN)) {
                row.put("EmpSeq", userRow.getValueByColumn("EmpSeq"));
                row.put("Name", userRow.getValueByColumn("UserName"));
                row.put("DeptSeq", userRow.getValueByColumn("DeptSeq"));
                row.put("DeptName", userRow.getValueByColumn("DeptName"));

                // The builder is cleared before each name, so the stored string holds one
                // getInitial result per character of that name alone. UserName and DeptName must
                // be non-null for these rows.
                s.setLength(0);
                for (char c : userRow.getValueByColumn("UserName").toCharArray()) {
                    s.append(InitialSoundUtil.getInitial(c));
                }
                row.put("UserNameInitialSound", s.toString());

                s.setLength(0);
                for (char c : userRow.getValueByColumn("DeptName").toCharArray()) {
                    s.append(InitialSoundUtil.getInitial(c));
                }
                row.put("DeptNameInitialSound", s.toString());

                // A null IsOn is stored as an empty string.
                row.put("IsOn", userRow.getValueByColumn("IsOn") == null ? "" : userRow.getValueByColumn("IsOn"));
                store.insertOrReplace("CMPTYUsers", row);
            } else {
                deletionList.add(userRow.getValueByColumn("EmpSeq"));
            }
        }

        // All removed users go out in one deleteUsers call scoped to the session's DSN, company,
        // user and app ids.
        if (deletionList.size() > 0) {
            store.deleteUsers(SessionInfo.dsnBis, SessionInfo.companySeq, SessionInfo.userSeq, SessionInfo.appId, deletionList);
        }

        // The per-user keys are removed so the sync row holds only the session columns plus
        // SyncDate. An empty table leaves lastUpdateDate null, and then no sync row is written.
        if (lastUpdateDate != null) {
            row.remove("EmpSeq");
            row.remove("Name");
            row.remove("DeptSeq");
            row.remove("DeptName");
            row.remove("UserNameInitialSound");
            row.remove("DeptNameInitialSound");
            row.remove("IsOn");
            row.put("SyncDate", lastUpdateDate);
            store.insertOrReplace("CMPTYUserSyncTable", row);
        }

        // The transaction is ended before the store is closed.
        store.endTransaction();
        store.close();

        return true;
    }

    /**
     * Sets the context used for toasts and for the preference store. Call it before any parse that
     * can show a toast and before getThumbnailUrl.
     */
    public static void setContext(Context context) {
        appContext = context;
    }

    /**
     * Shared by every static method here; it stays null until setContext runs.
     */
    private static Context appContext;
}

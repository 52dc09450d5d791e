/*
 * Keeps a static Hashtable of image holders under prefixed keys and runs a one-at-a-time download
 * pipeline for images and object views that are not yet available. findImageHolder tries the
 * memory table first, then RmsImageCache, and only then creates a holder and queues it.
 * processQueue hands the first queued entry to the shared HttpTask2, and pollDownload must be
 * called repeatedly to collect the bytes and start the next request. Bundled resources are read as
 * length-prefixed image streams, and staticClinitSuperClone must run before any other member
 * because it creates the table, the queues and the loader.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

public final class ImageCache2
{
    /**
     * Set by the first constructor call only; the resource loaders use its class to open files, so
     * an instance must exist before they run.
     */
    private static ImageCache2 instance = null;
    /**
     * Counter that staticClinitSuperClone uses to hand out consecutive slot numbers.
     */
    private static int nextSlot;
    public static int animSlotA;
    public static int animSlotB;
    public static int firstSlot;
    public static int hairSlot;
    public static int hairSlotAlt;
    public static int faceSlot;
    public static int shirtSlot;
    public static int pantsSlot;
    public static int shoesSlot;
    public static int weaponSlot;
    public static int beltSlot;
    public static int glovesSlot;
    public static int hatSlot;
    public static int maskSlot;
    public static int viewSlot;
    public static int cloakSlot;
    public static int earSlot;
    public static int tailSlot;
    public static int bagSlot;
    public static int headDefaultSlot;
    public static int bodyDefaultSlot;
    public static int placeholderSlot;
    private static int iconBaseSlot;
    /**
     * Keys are "img_" plus an id or cache key for Icons, "img_jar_" plus a slot for bundled
     * copies, and "view_" plus an id for AnimatedGroups; the table is also the lock for compound
     * lookups.
     */
    private static Hashtable imageCache;
    /**
     * Holders queued when the caller passed imageCache itself as output; processQueue serves them
     * only once downloadQueue is empty.
     */
    private static Vector pendingList;
    /**
     * Holders queued for any other output object; processQueue takes these first.
     */
    private static Vector downloadQueue;
    /**
     * True from the moment processQueue starts a request until pollDownload sees it finished, so
     * the single storage task never gets a second request.
     */
    private static boolean busy = false;
    private static HttpTask2 storage;
    /**
     * The request in flight: processQueue sets at most one of these two, and pollDownload clears
     * both.
     */
    private static Icon currentImage = null;
    private static AnimatedGroup currentView = null;
    private static String serverPicsUrl;
    private static String objViewUrl;
    /**
     * Rebuilt as a 1x1 image after each bundled load; setPlaceholder puts it on holders.
     */
    private static Image placeholderImage = null;
    private static Image defaultImage = null;
    
    public ImageCache2()
    {
        // Only the first instance is kept; later constructions leave instance unchanged.
        if (instance == null)
        {
            instance = this;
        }
    }
    
    /**
     * Cancels the shared loader and starts it again with the "rms" url.
     */
    public static void restartLoader()
    {
        storage.cancel();
        storage.setUrl("rms");
        storage.start();
    }
    
    /**
     * Drops every "img_" entry whose holder type is not 1, the type readImageFrames gives to
     * bundled images, then empties the persistent store. "img_jar_" keys also start with "img_",
     * so they go too unless their type is 1.
     */
    public static void clearDownloadedImages()
    {
        synchronized (imageCache)
        {
            String key;
            for (Enumeration keys = imageCache.keys(); keys.hasMoreElements();)
                if ((key = (String)keys.nextElement()).startsWith("img_"))
                {
                    Icon holder = (Icon)imageCache.get(key);
                    if (holder.getType() != 1)
                        imageCache.remove(key);
                }
            
        }
        RmsImageCache.removeAllImages();
    }
    
    /**
     * Each key in allKeys that is not in keysToKeep is looked up as "img_" plus the key, then as
     * "img_" plus its toCacheKey form, and the holder is removed unless its type is 1.
     */
    public static void removeUnusedImages(Vector allKeys, Vector keysToKeep)
    {
        synchronized (imageCache)
        {
            int i = 0;
            for (; i < allKeys.size(); i++)
            {
                String cacheKey = (String)allKeys.elementAt(i);
                if (!keysToKeep.contains(allKeys.elementAt(i)))
                {
                    // "img_jar_12" becomes "jar_12", so the lookup below rebuilds "img_jar_12".
                    if (cacheKey.startsWith("img_jar_"))
                    {
                        cacheKey = cacheKey.substring(4);
                    }
                    Icon holder;
                    if ((holder = (Icon)imageCache.get((new StringBuffer()).append("img_").append(cacheKey).toString())) == null)
                    {
                        // The fallback replaces cacheKey, so the removal below uses whichever form
                        // matched; if neither matched, holder is null and nothing is removed.
                        cacheKey = toCacheKey(cacheKey);
                        holder = (Icon)imageCache.get((new StringBuffer()).append("img_").append(cacheKey).toString());
                    }
                    if (holder != null && holder.getType() != 1)
                    {
                        imageCache.remove((new StringBuffer()).append("img_").append(cacheKey).toString());
                        galaxy.GameMidlet.sout((new StringBuffer()).append("remove from hash, key = ").append(cacheKey).toString());
                    }
                }
            }
        }
    }
    
    public static boolean isLoadFinished()
    {
        return storage.isFinished();
    }
    
    public static boolean hasLoadError()
    {
        return storage.hasError();
    }
    
    /**
     * Tries the raw id first and then its toCacheKey form; returns false only when neither key was
     * present.
     */
    public static boolean removeImage(String imageId)
    {
        String fullKey = (new StringBuffer()).append("img_").append(imageId).toString();
        
        synchronized (imageCache)
        {
            if (imageCache.remove(fullKey) == null)
            {
                fullKey = (new StringBuffer()).append("img_").append(toCacheKey(imageId)).toString();
                if (imageCache.remove(fullKey) == null)
                    return false;
            }
        }
        return true;
    }
    
    /**
     * Searches memory and the store but never queues a download, so an id seen nowhere yet returns
     * null.
     */
    public static Image getImage(int imageId)
    {
        Icon holder = getImageHolder(String.valueOf(imageId), true, false);
        if (holder == null)
            return null;
        return holder.getImage();
    }
    
    /**
     * Unlike getImage, a missing id gets a new holder that is queued, so the result can be a
     * holder whose image arrives later.
     */
    public static Icon requestImage(String id)
    {
        return getImageHolder(id, true, true);
    }
    
    public static Icon getImageHolder(int id, boolean checkLocal, boolean createMissing)
    {
        return getImageHolder(String.valueOf(id), checkLocal, createMissing);
    }
    
    public static Icon getImageHolder(String id, boolean checkLocal, boolean createMissing)
    {
        return findImageHolder(id, checkLocal, createMissing, imageCache);
    }
    
    /**
     * Any output other than imageCache, null included, sends a missing holder through
     * downloadQueue, which is served before pendingList.
     */
    public static Icon getImageHolder(String id, Object output)
    {
        return findImageHolder(id, true, true, output);
    }
    
    /**
     * The numeric ranges are checked before the cache. 1000..1999 go to SmilePicker, 501..999 go to
     * Theme at id minus 500 (so 600 becomes Theme index 100), and anything else falls through.
     * Non-numeric ids reach the cache only if parseIntSafe returns a value outside these ranges.
     */
    private static Icon findImageHolder(String id, boolean checkLocal, boolean createMissing, Object output)
    {
        int numId = galaxy.Utils.parseIntSafe(id);
        if (numId < 2000)
        {
            if (numId >= 1000)
            {
                return SmilePicker.getFrameSprite(numId);
            }
            if (numId > 0x1f4)
            {
                return galaxy.Theme.getSprite(numId - 0x1f4);
            }
        }
        Icon holder = null;
        synchronized (imageCache)
        {
            // Memory lookup order: "img_" plus id, "img_" plus toCacheKey(id), and the "img_jar_"
            // copy only while GalaxyCanvas.isStateFour() is true.
            if ((holder = (Icon)imageCache.get((new StringBuffer()).append("img_").append(id).toString())) == null && (holder = (Icon)imageCache.get((new StringBuffer()).append("img_").append(toCacheKey(id)).toString())) == null && galaxy.GalaxyCanvas.isStateFour())
            {
                holder = (Icon)imageCache.get((new StringBuffer()).append("img_jar_").append(id).toString());
            }
            
            if (holder == null)
            {
                if (checkLocal)
                {
                    String cacheKey = (new StringBuffer()).append("img_").append(id).toString();
                    // The store is probed in the same order, and cacheKey follows the variant that
                    // hit so the holder is cached under that key. The jar probe passes the full
                    // "img_jar_" key because readImageFrames stores bundled bytes under that exact
                    // name.
                    if ((holder = RmsImageCache.loadImage(id)) == null)
                    {
                        cacheKey = (new StringBuffer()).append("img_").append(toCacheKey(id)).toString();
                        if ((holder = RmsImageCache.loadImage(toCacheKey(id))) == null && galaxy.GalaxyCanvas.isStateFour())
                        {
                            cacheKey = (new StringBuffer()).append("img_jar_").append(id).toString();
                            holder = RmsImageCache.loadImage(cacheKey);
                        }
                    }
                    if (holder != null)
                        imageCache.put(cacheKey, holder);
                }
                if (holder == null && createMissing)
                {
                    // A new holder goes in under the raw id, even when the store lookups above
                    // used the shortened key.
                    holder = createImageHolder(id, output, true);
                    imageCache.put((new StringBuffer()).append("img_").append(id).toString(), holder);
                }
            }
        }
        return holder;
    }
    
    /**
     * Queues a fresh holder on pendingList without checking or filling imageCache. Hiding it
     * matters to pollDownload, which writes bytes to RmsImageCache only for visible holders.
     */
    public static Icon loadImageHolder(String src, boolean visible)
    {
        Icon holder = createImageHolder(src, imageCache, true);
        holder.setVisible(false);
        return holder;
    }
    
    /**
     * Builds and queues a new AnimatedGroup on every call and replaces any earlier "view_" entry
     * for the same id; a cached view is never reused.
     */
    public static AnimatedGroup getViewHolder(int id)
    {
        AnimatedGroup holder = null;
        synchronized (imageCache)
        {
            holder = createViewHolder(id);
            imageCache.put((new StringBuffer()).append("view_").append(id).toString(), holder);
        }
        return holder;
    }
    
    private static Icon createImageHolder(String id, Object output, boolean priority)
    {
        // Starts at type 3; pollDownload sets type 4 once bytes arrive, and the removal methods
        // drop any type other than 1.
        Icon holder = new Icon(id, 3);
        holder.setEnabled(priority);
        // Identity comparison: only the imageCache table itself routes to pendingList.
        if (output != imageCache)
        {
            synchronized (downloadQueue)
            {
                downloadQueue.addElement(holder);
            }
        } else
        {
            synchronized (pendingList)
            {
                pendingList.addElement(holder);
            }
        }
        // Does nothing while a request is running; pollDownload starts the next one when the
        // current one ends.
        processQueue();
        return holder;
    }
    
    private static AnimatedGroup createViewHolder(int id)
    {
        AnimatedGroup holder = new AnimatedGroup(id);
        synchronized (pendingList)
        {
            pendingList.addElement(holder);
        }
        processQueue();
        return holder;
    }
    
    /**
     * Returns false without doing anything when a request is running or both queues are empty.
     * Otherwise it pops the head of downloadQueue, or of pendingList, as the current target and
     * sends its URL to storage. Proxy mode is on only for images, and priority comes from the
     * holder's enabled flag.
     */
    private static boolean processQueue()
    {
        if (busy)
        {
            return false;
        }
        synchronized (downloadQueue)
        {
            if (downloadQueue.isEmpty())
            {
                synchronized (pendingList)
                {
                    if (pendingList.isEmpty())
                        return false;
                    Object obj = pendingList.firstElement();
                    if (obj instanceof Icon)
                        currentImage = (Icon) obj;
                    else if (obj instanceof AnimatedGroup)
                        currentView = (AnimatedGroup) obj;
                    pendingList.removeElementAt(0);
                }
            } else
            {
                currentImage = (Icon)downloadQueue.firstElement();
                downloadQueue.removeElementAt(0);
            }
        }
        String url = null;
        boolean proxy = false;
        boolean priority = true;
        if (currentImage != null)
        {
            url = toFullUrl(currentImage.getPath());
            proxy = true;
            priority = currentImage.isEnabled();
        } else
        if (currentView != null)
        {
            // Views are fetched from objViewUrl followed by the group's layer value.
            url = (new StringBuffer()).append(objViewUrl).append(currentView.getLayer()).toString();
        }
        storage.setUrl(url);
        storage.setProxyMode(proxy);
        storage.startRequest(priority);
        busy = true;
        return true;
    }
    
    /**
     * Empties downloadQueue only; pendingList is untouched. Each entry is removed from imageCache,
     * and one whose path matches the image in flight also cancels the loader. Locks are taken in
     * the order imageCache, downloadQueue, the same order findImageHolder and processQueue use.
     */
    public static void cancelDownloads()
    {
        synchronized (imageCache)
        {
            synchronized (downloadQueue)
            {
                while (!downloadQueue.isEmpty())
                {
                    Icon holder = (Icon)downloadQueue.firstElement();
                    String path = holder.getPath();
                    if (currentImage != null && currentImage.getPath().equals(path))
                        storage.cancel();
                    removeImage(path);
                    downloadQueue.removeElementAt(0);
                }
            }
        }
    }
    
    /**
     * Checks only the memory table, the raw id and then its toCacheKey form; neither RmsImageCache
     * nor "img_jar_" keys are consulted.
     */
    public static boolean hasImage(String id)
    {
        boolean exists = false;
        String key = (new StringBuffer()).append("img_").append(id).toString();
        synchronized (imageCache)
        {
            exists = imageCache.containsKey(key);
            if (!exists)
            {
                key = (new StringBuffer()).append("img_").append(toCacheKey(id)).toString();
                exists = imageCache.containsKey(key);
            }
        }
        return exists;
    }
    
    /**
     * Polled repeatedly. Once the running request is done, the bytes become the current image,
     * which is then type 4 and, if visible, saved under its cache key, or they go to the current
     * view's parseSpec. Returns true only when a further request was started.
     */
    public static boolean pollDownload()
    {
        boolean refreshed = false;
        if (busy && storage.isFinished())
        {
            byte data[] = storage.takeData();
            if (data != null)
                if (currentImage != null)
                {
                    Image img = Image.createImage(data, 0, data.length);
                    currentImage.setImage(img);
                    currentImage.setType(4);
                    if (currentImage.isVisible())
                    {
                        String cacheKey = toCacheKey(currentImage.getPath());
                        RmsImageCache.storeImage(cacheKey, data);
                    }
                } else
                if (currentView != null)
                    currentView.parseSpec(data);
            // Reset even when no data came back, so the queue keeps moving; such a holder stays at
            // type 3 with no image.
            busy = false;
            currentImage = null;
            currentView = null;
            refreshed = processQueue();
        }
        return refreshed;
    }
    
    /**
     * Cuts everything up to the host root in the first marker. If the id contains "server_pics/",
     * it cuts everything up to that and a trailing ".png", so "x/server_pics/hat/12.png" gives
     * "hat/12". An id with neither marker comes back unchanged.
     */
    private static String toCacheKey(String id)
    {
        String key = id;
        String root = "media.example/";
        int index = id.indexOf(root);
        if (index >= 0)
            key = id.substring(index + root.length());
        root = "server_pics/";
        index = id.indexOf(root);
        if (index >= 0)
        {
            key = id.substring(index + root.length());
            if (key.endsWith(".png"))
                key = key.substring(0, key.length() - 4);
        }
        return key;
    }
    
    /**
     * Reads a stream with a slot header per image, registers each image in imageCache and advances
     * the loading progress counter.
     */
    public static Image[] loadImagesFromResource(String fileName, boolean loadHeader)
    {
        Hashtable cache = imageCache;
        boolean haveProtocol = true;
        InputStream is = CalraRel.getResourceAsStream(instance.getClass(), fileName, "bm");
        DataInputStream in = new DataInputStream(is);
        return readImageFrames(in, true, cache, haveProtocol);
    }
    
    /**
     * Same stream format without slot headers: slot stays -1, nothing is cached and no progress is
     * reported.
     */
    public static Image[] loadImagesWithoutCache(String fileName, boolean loadHeader)
    {
        Hashtable cache = null;
        boolean haveProtocol = false;
        InputStream is = CalraRel.getResourceAsStream(instance.getClass(), fileName, "bm");
        DataInputStream in = new DataInputStream(is);
        return readImageFrames(in, false, cache, haveProtocol);
    }
    
    /**
     * Uses the other stream format, in which all lengths come before all image bytes; see
     * readImages.
     */
    public static Image[] loadImages(String fileName)
    {
        InputStream is = CalraRel.getResourceAsStream(instance.getClass(), fileName, "bm");
        DataInputStream in = new DataInputStream(is);
        Image images[] = readImages(in);
        try
        {
            in.close();
        } catch (IOException e)
        {
        }
        return images;
    }
    
    /**
     * Stream layout: an int count, then for each image an int slot when loadHeader is set, an int
     * length and that many bytes. Slots 2 to 102 are the bundled parts: when
     * GalaxyCanvas.isAvailable() is true their raw bytes go to RmsImageCache undecoded; otherwise
     * they are decoded and cached as type 1, or skipped while isStateFour() is true. Any
     * IOException stops reading and returns the array as filled so far.
     */
    private static Image[] readImageFrames(DataInputStream in, boolean loadHeader, Hashtable cache, boolean storeInCache)
    {
        boolean jarMode = galaxy.GalaxyCanvas.isAvailable();
        boolean nextState = galaxy.GalaxyCanvas.isStateFour();
        Image images[] = null;
        try
        {
            int count = in.readInt();
            images = new Image[count];
            if (storeInCache)
                galaxy.GalaxyCanvas.setLimit(count);
            for (int index = 0; index < count; index++)
            {
                int slot = -1;
                if (loadHeader)
                    slot = in.readInt();
                int length = in.readInt();
                
                if(index % 10 == 7)
                    galaxy.GalaxyCanvas.frameDelta *= length;
                
                boolean skipSlot = false;
                // Together the three ranges cover 2 through 102: slots 53 and 60 take this path,
                // slot 103 does not. Only headered streams reach it, since slot stays -1
                // otherwise, which is why cache is used here without a null check.
                if (slot >= 2 && slot < 0x35 || slot == 53 || slot >= 54 && slot < 103)
                    skipSlot = true;
                if (skipSlot)
                {
                    if (jarMode)
                    {
                        byte raw[] = new byte[length];
                        in.read(raw, 0, length);
                        // Slots stored raw leave images[index] null.
                        String cacheKey = (new StringBuffer()).append("img_jar_").append(slot).toString();
                        RmsImageCache.storeImage(cacheKey, raw);
                    } else
                    if (!nextState)
                    {
                        String id = slot < 0 ? "unknown" : String.valueOf(slot);
                        byte data[] = new byte[length];
                        in.readFully(data, 0, length);
                        images[index] = Image.createImage(data, 0, length);
                        Icon holder = new Icon(id, images[index], 1);
                        cache.put((new StringBuffer()).append("img_").append(id).toString(), holder);
                    } else
                    {
                        // Skipped slots also leave images[index] null.
                        in.skip(length);
                    }
                } else
                {
                    byte buf[] = new byte[length];
                    in.readFully(buf, 0, length);
                    images[index] = Image.createImage(buf, 0, length);
                    if (cache != null)
                    {
                        String id = slot < 0 ? "unknown" : String.valueOf(slot);
                        Icon holder = new Icon(id, images[index], 1);
                        cache.put((new StringBuffer()).append("img_").append(id).toString(), holder);
                    }
                }
                // Advances once per image, matching the limit set from count above.
                if (storeInCache)
                {
                    galaxy.GalaxyCanvas.advanceCounter(1);
                    galaxy.GalaxyCanvas.repaintNow();
                }
            }
            
        } catch (IOException e)
        {
        }
        try
        {
            in.close();
        } catch (IOException e)
        {
        }
        // defaultImage is read through getImage, so it is null until some load has cached
        // placeholderSlot.
        placeholderImage = Image.createImage(1, 1);
        defaultImage = getImage(placeholderSlot);
        return images;
    }
    
    /**
     * Layout: an int count, then count int lengths, then the image bytes in the same order. If the
     * count itself cannot be read, the result is null; a later failure leaves the array partly
     * filled.
     */
    public static Image[] readImages(DataInputStream in)
    {
        Image images[] = null;
        try
        {
            int count = in.readInt();
            images = new Image[count];
            int lengths[] = new int[count];
            for (int index = 0; index < count; index++)
                lengths[index] = in.readInt();
            
            for (int index = 0; index < count; index++)
            {
                byte buf[] = new byte[lengths[index]];
                in.read(buf, 0, lengths[index]);
                images[index] = Image.createImage(buf, 0, lengths[index]);
            }
            
        } catch (IOException e)
        {
        }
        return images;
    }
    
    /**
     * Same layout as readImages: the bytes of images before targetIndex are skipped, and only the
     * first image at or after it is decoded. Returns null when targetIndex is at or beyond count
     * or reading fails; a negative index gives the first image.
     */
    public static Image readImageAt(DataInputStream in, int targetIndex)
    {
        Image image = null;
        try
        {
            int count = in.readInt();
            int lengths[] = new int[count];
            for (int index = 0; index < count; index++)
                lengths[index] = in.readInt();
            
            for (int index = 0; index < count; index++)
            {
                if (index >= targetIndex)
                {
                    byte buf[] = new byte[lengths[index]];
                    in.read(buf, 0, lengths[index]);
                    image = Image.createImage(buf, 0, lengths[index]);
                    return image;
                }
                in.skipBytes(lengths[index]);
            }
            
        } catch (IOException e)
        {
        }
        return image;
    }
    
    /**
     * The default head is looked up without store or download. Head slots 1 to 49 move up by 53
     * into the bundled range 54 to 102, so slot 1 becomes 54; any other slot is logged and used
     * unchanged.
     */
    public static Icon getHeadImage(int slot)
    {
        if (slot == headDefaultSlot)
            return getImageHolder(slot, false, false);
        if (slot > 0 && slot <= 0x31)
            slot += 53;
        else
            galaxy.GameMidlet.sout("non-std head");
        return getImageHolder(slot, true, true);
    }
    
    /**
     * Body slots 1 to 51 move up by one into 2 to 52, so 51 becomes 52; the default body is looked
     * up without store or download.
     */
    public static Icon getBodyImage(int slot)
    {
        if (slot == bodyDefaultSlot)
            return getImageHolder(slot, false, false);
        if (slot > 0 && slot <= 0x33)
            slot++;
        else
            galaxy.GameMidlet.sout("non-std body");
        return getImageHolder(slot, true, true);
    }
    
    public static void setPlaceholder(Icon holder, int slot)
    {
        if (holder == null)
            return;
        holder.setImage(placeholderImage);
    }
    
    /**
     * Eight icons start at iconBaseSlot. Indexes outside 0 to 7, and icons found neither in memory
     * nor in the store, draw nothing; mode is the anchor for Graphics.drawImage.
     */
    public static void drawIcon(Graphics g, int x, int y, int mode, int index)
    {
        if (index < 0 || index > 7)
            return;
        Image img = getImage(iconBaseSlot + index);
        if (img == null)
            return;
        g.drawImage(img, x, y, mode);
    }
    
    /** Points the server's pictures and views at the media host of the settings. */
    public static void setMediaHost(String host)
    {
        serverPicsUrl = "http://" + host + "/server_pics/";
        objViewUrl = "http://" + host + "/services/obj_scripts/get_obj_view.php?id=";
    }
    
    public static String toFullUrl(String path)
    {
        if (path.indexOf(".") < 0)
            path = (new StringBuffer()).append(path).append(".png").toString();
        if (!path.startsWith("http://"))
            path = (new StringBuffer()).append(serverPicsUrl).append(path).toString();
        return path;
    }
    
    /**
     * Slots are numbered from 103 upward with gaps, so they never meet the bundled range 2 to 102.
     * animSlotA is 104, hairSlot 116, faceSlot 130, weaponSlot 146 and placeholderSlot 158, so
     * drawIcon's eight icons use 159 to 166.
     */
    public static void staticClinitSuperClone()
    {
        CalraRel.classLoaded("bm");
        // firstSlot keeps 103 while counting goes on from 104.
        nextSlot = 103;
        nextSlot = 103 + 1;
        firstSlot = 103;
        animSlotA = nextSlot++;
        animSlotB = nextSlot++;
        // slot numbers skipped here stay unassigned
        nextSlot += 10;
        hairSlot = nextSlot++;
        hairSlotAlt = nextSlot++;
        nextSlot += 12;
        faceSlot = nextSlot++;
        nextSlot += 4;
        shirtSlot = nextSlot++;
        pantsSlot = nextSlot++;
        nextSlot += 4;
        shoesSlot = nextSlot++;
        nextSlot += 4;
        weaponSlot = nextSlot++;
        beltSlot = nextSlot++;
        glovesSlot = nextSlot++;
        hatSlot = nextSlot++;
        maskSlot = nextSlot++;
        viewSlot = nextSlot++;
        cloakSlot = nextSlot++;
        earSlot = nextSlot++;
        tailSlot = nextSlot++;
        bagSlot = nextSlot++;
        headDefaultSlot = nextSlot++;
        bodyDefaultSlot = nextSlot++;
        placeholderSlot = nextSlot++;
        iconBaseSlot = nextSlot;
        imageCache = new Hashtable();
        pendingList = new Vector();
        downloadQueue = new Vector();
        storage = new HttpTask2();
        serverPicsUrl = "http://media.example/server_pics/";
        objViewUrl = "http://media.example/services/obj_scripts/get_obj_view.php?id=";
    }
    
    /**
     * Afterwards the table, the queues and the loader are null, so staticClinitSuperClone must run
     * again before any other method; the public slot numbers keep their values.
     */
    public static void staticSuperCleaningRoutine()
    {
        instance = null;
        nextSlot = 0;
        iconBaseSlot = 0;
        imageCache = null;
        pendingList = null;
        downloadQueue = null;
        busy = false;
        storage = null;
        currentImage = null;
        currentView = null;
        serverPicsUrl = null;
        objViewUrl = null;
        placeholderImage = null;
        defaultImage = null;
    }
    
    static 
    {
        staticClinitSuperClone();
    }
}

/*
 * Keeps one static, string-keyed cache of images and object views, fills it from bundled resource
 * streams, from ImageStore and from a queue of HTTP requests run one at a time, and hands out
 * fixed image ids. Lookups go through lookupEntry: cache first, then ImageStore, then a queued
 * download whose placeholder entry is cached at once and filled in later. processNextRequest
 * starts a download and handleDownload, which has to be polled, finishes it, may save its bytes
 * and starts the next. staticSuperCleaningRoutine drops the shared state and
 * staticClinitSuperClone builds it again.
 */
package unnamed;

import galaxy.GameScreen;
import galaxy.Midlet;
import galaxy.SkinManager;
import galaxy.Util;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

public final class ah {
   /**
    * First ah constructed; the resource loaders call getClass on it, so one must exist before any
    * of them runs or they throw NullPointerException.
    */
   private static ah instance;
   /**
    * Next free id while the ids are handed out; it stops at iconBaseSlot.
    */
   private static int slotCounter;
   public static int firstSlot;
   public static int secondSlot;
   public static int thirdSlot;
   public static int fourthSlot;
   public static int fifthSlot;
   public static int sixthSlot;
   public static int seventhSlot;
   public static int eighthSlot;
   public static int ninthSlot;
   public static int tenthSlot;
   public static int eleventhSlot;
   public static int twelfthSlot;
   public static int thirteenthSlot;
   public static int fourteenthSlot;
   public static int fifteenthSlot;
   public static int sixteenthSlot;
   public static int seventeenthSlot;
   public static int eighteenthSlot;
   public static int nineteenthSlot;
   public static int headSlot;
   public static int bodySlot;
   public static int placeholderSlot;
   /**
    * First of eight consecutive icon ids, 159 through 166, read by drawIcon.
    */
   private static int iconBaseSlot;
   /**
    * Keys are "img_" plus a name or shortened URL, "img_jar_" plus a built-in id, or "view_" plus
    * a view id; values are NamedImage or Slot.
    */
   private static Hashtable cache;
   /**
    * Default queue in arrival order; it holds NamedImage entries whose owner was the cache, and
    * Slot views.
    */
   private static Vector pendingViews;
   /**
    * Priority queue for entries requested with an owner other than the cache; processNextRequest
    * empties it before touching pendingViews.
    */
   private static Vector pendingImages;
   /**
    * True while a request is with store; only handleDownload and the cleaning routine clear it, so
    * at most one download runs.
    */
   private static boolean busy;
   private static HttpTask store;
   /**
    * processNextRequest sets this or currentView for the request in flight, and handleDownload
    * clears both.
    */
   private static NamedImage currentImage;
   private static Slot currentView;
   private static String serverPicsUrl;
   private static String objViewUrl;
   /**
    * 1x1 blank image remade after each resource load and used by setPlaceholder.
    */
   private static Image placeholderImage;
   private static Image placeholderView;

   // Image ids are handed out in sequence, starting after the built-in range.
   static {
      CalraRel.classLoaded("ah");
      // firstSlot takes 103 and the counter moves to 104, so secondSlot is 104 and thirdSlot 105.
      slotCounter = 103;
      slotCounter = 103 + 1;
      firstSlot = 103;
      secondSlot = slotCounter++;
      thirdSlot = slotCounter++;
      // From 106, ++slotCounter gives 107, the innermost assignment 108, seven outer ones 109 to
      // 115 and the trailing +1 gives 116, so ids 106 to 115 go unassigned and fourthSlot is 116.
      int next = (slotCounter = (slotCounter = (slotCounter = (slotCounter = (slotCounter = (slotCounter = (slotCounter = (slotCounter = ++slotCounter + 1) + 1) + 1) + 1) + 1) + 1) + 1) + 1) + 1;
      slotCounter = next;
      slotCounter = next + 1;
      fourthSlot = next;
      fifthSlot = slotCounter++;
      // Same pattern with ten assignments: fifthSlot took 117, the counter runs from 118 through
      // 129, and sixthSlot becomes 130.
      next = (slotCounter = (slotCounter = (slotCounter = (slotCounter = (slotCounter = (slotCounter = (slotCounter = (slotCounter = (slotCounter = (slotCounter = ++slotCounter + 1) + 1) + 1) + 1) + 1) + 1) + 1) + 1) + 1) + 1) + 1;
      slotCounter = next;
      slotCounter = next + 1;
      sixthSlot = next;
      // The counter runs from 131 to 134, so seventhSlot is 135 and eighthSlot 136; the next two
      // blocks repeat this to give ninthSlot 141 and tenthSlot 146.
      next = (slotCounter = (slotCounter = ++slotCounter + 1) + 1) + 1;
      slotCounter = next;
      slotCounter = next + 1;
      seventhSlot = next;
      eighthSlot = slotCounter++;
      next = (slotCounter = (slotCounter = ++slotCounter + 1) + 1) + 1;
      slotCounter = next;
      slotCounter = next + 1;
      ninthSlot = next;
      next = (slotCounter = (slotCounter = ++slotCounter + 1) + 1) + 1;
      slotCounter = next;
      slotCounter = next + 1;
      tenthSlot = next;
      // From here ids go one by one: 147 to 155 for the eleventh to nineteenth slots, headSlot
      // 156, bodySlot 157, placeholderSlot 158, and iconBaseSlot is 159 without using it up.
      eleventhSlot = slotCounter++;
      twelfthSlot = slotCounter++;
      thirteenthSlot = slotCounter++;
      fourteenthSlot = slotCounter++;
      fifteenthSlot = slotCounter++;
      sixteenthSlot = slotCounter++;
      seventeenthSlot = slotCounter++;
      eighteenthSlot = slotCounter++;
      nineteenthSlot = slotCounter++;
      headSlot = slotCounter++;
      bodySlot = slotCounter++;
      placeholderSlot = slotCounter++;
      iconBaseSlot = slotCounter;
      cache = new Hashtable();
      pendingViews = new Vector();
      pendingImages = new Vector();
      store = new HttpTask();
      serverPicsUrl = "http://media.gamehost.example/server_pics/";
      // processNextRequest appends a view id to this to build a view request.
      objViewUrl = "http://media.gamehost.example/services/obj_scripts/get_obj_view.php?id=";
   }

   /**
    * Only the first instance is kept; later constructions leave instance unchanged.
    */
   public ah() {
      if(instance == null) {
         instance = this;
      }

   }

   public static void initStore() {
      store.flushPending();
      store.sendText("rms");
      store.readLine();
   }

   /**
    * Keys starting with "img_" also cover "img_jar_" ones; entries of type 1, the type
    * readImagesInto gives resource images, stay, and "view_" entries are not touched.
    */
   public static void clearCache() {
      synchronized(cache) {
         Enumeration keys = cache.keys();
         while(keys.hasMoreElements()) {
            String key;
            if((key = (String)keys.nextElement()).startsWith("img_") && ((NamedImage)cache.get(key)).getType() != 1) {
               cache.remove(key);
            }
         }
      }

      // Runs after the cache lock is released, and also empties what ImageStore holds.
      ImageStore.clearImages();
   }

   /**
    * Removes from the cache each name in names that keep lacks, except type 1 entries; a name
    * matches its full key or its shortened URL.
    */
   public static void removeUnused(Vector names, Vector keep) {
      synchronized(cache) {
         for(int i = 0; i < names.size(); ++i) {
            String name = (String)names.elementAt(i);
            if(!keep.contains(names.elementAt(i))) {
               if(name.startsWith("img_jar_")) {
                  // "img_jar_12" becomes "jar_12", so the key looked up is again "img_jar_12".
                  name = name.substring(4);
               }

               NamedImage entry;
               if((entry = (NamedImage)cache.get("img_" + name)) == null) {
                  name = shortenUrl(name);
                  entry = (NamedImage)cache.get("img_" + name);
               }

               if(entry != null && entry.getType() != 1) {
                  cache.remove("img_" + name);
                  Midlet.sout("remove from hash, key = " + name);
               }
            }
         }

      }
   }

   public static boolean isStoreReady() {
      return store.getBytesSent();
   }

   public static boolean isStoreBusy() {
      return store.disconnect();
   }

   /**
    * Tries the full name, then its shortened URL; returns true if either key was removed.
    */
   public static boolean removeImage(String name) {
      String key = "img_" + name;
      synchronized(cache) {
         if(cache.remove(key) == null) {
            String shortKey = "img_" + shortenUrl(name);
            if(cache.remove(shortKey) == null) {
               return false;
            }
         }

         return true;
      }
   }

   /**
    * Looks in the cache and ImageStore but never queues a download, so it returns null for an
    * image not loaded yet.
    */
   public static Image getImage(int id) {
      NamedImage entry;
      return (entry = getEntry(String.valueOf(id), true, false)) == null?null:entry.getImage();
   }

   public static NamedImage getEntry(String name) {
      return getEntry(name, true, true);
   }

   public static NamedImage getEntry(int id, boolean fromStore, boolean download) {
      return getEntry(String.valueOf(id), fromStore, download);
   }

   public static NamedImage getEntry(String name, boolean fromStore, boolean download) {
      return lookupEntry(name, fromStore, download, cache);
   }

   /**
    * An owner other than cache sends a needed download to the priority queue pendingImages.
    */
   public static NamedImage getEntry(String name, Object owner) {
      return lookupEntry(name, true, true, owner);
   }

   private static NamedImage lookupEntry(String name, boolean fromStore, boolean download, Object owner) {
      int id;
      // Parsed ids 1000 to 1999 come from Layout, 501 to 999 from SkinManager as sprite id minus
      // 500 (503 gives sprite 3); all other ids and names go to the cache.
      if((id = Util.parseId(name)) < 2000) {
         if(id >= 1000) {
            return Layout.getImageById(id);
         }

         if(id > 500) {
            return SkinManager.getSprite(id - 500);
         }
      }

      NamedImage entry;
      synchronized(cache) {
         // Order: full name, shortened URL, then the "img_jar_" key, which is tried only while in
         // game.
         if((entry = (NamedImage)cache.get("img_" + name)) == null && (entry = (NamedImage)cache.get("img_" + shortenUrl(name))) == null && GameScreen.isInGame()) {
            entry = (NamedImage)cache.get("img_jar_" + name);
         }

         if(entry == null) {
            if(fromStore) {
               // key follows whichever name ImageStore answered, so the entry is cached under that
               // key.
               String key = "img_" + name;
               if((entry = ImageStore.loadImage(name)) == null) {
                  String shortName = shortenUrl(name);
                  key = "img_" + shortName;
                  if((entry = ImageStore.loadImage(shortName)) == null && GameScreen.isInGame()) {
                     // readImagesInto saved built-in bytes under "img_jar_" plus the id, so that
                     // string serves here as both store name and cache key.
                     entry = ImageStore.loadImage(key = "img_jar_" + name);
                  }
               }

               if(entry != null) {
                  cache.put(key, entry);
               }
            }

            if(entry == null && download) {
               // The placeholder is cached at once under the full name, so repeated lookups find
               // it instead of queueing another download; handleDownload fills it later.
               entry = createEntry(name, owner, true);
               cache.put("img_" + name, entry);
            }
         }

         return entry;
      }
   }

   /**
    * Queues a download without checking the cache and does not cache the entry; setVisible(false)
    * keeps handleDownload from saving its bytes to ImageStore.
    */
   public static NamedImage loadEntry(String name, boolean unused) {
      NamedImage entry;
      (entry = createEntry(name, cache, true)).setVisible(false);
      return entry;
   }

   /**
    * Each call queues a new request and replaces any earlier "view_" entry for the id.
    */
   public static Slot getView(int id) {
      synchronized(cache) {
         Slot view = createView(id);
         cache.put("view_" + id, view);
         return view;
      }
   }

   /**
    * New entries get type 3 and keep it until handleDownload decodes their bytes and sets type 4.
    */
   private static NamedImage createEntry(String name, Object owner, boolean enabled) {
      NamedImage entry;
      (entry = new NamedImage(name, 3)).setEnabled(enabled);
      if(owner != cache) {
         synchronized(pendingImages) {
            pendingImages.addElement(entry);
         }
      } else {
         synchronized(pendingViews) {
            pendingViews.addElement(entry);
         }
      }

      // Starts the request now if store is idle; otherwise it waits until handleDownload frees
      // store.
      processNextRequest();
      return entry;
   }

   private static Slot createView(int id) {
      Slot view = new Slot(id);
      synchronized(pendingViews) {
         pendingViews.addElement(view);
      }

      processNextRequest();
      return view;
   }

   // Starts the next download; pendingImages is served before pendingViews.
   private static synchronized boolean processNextRequest() {
      // Static synchronized, so this check and the later busy = true share the ah.class lock with
      // handleDownload.
      if(busy) {
         return false;
      } else {
         synchronized(pendingImages) {
            dequeued: {
               if(pendingImages.isEmpty()) {
                  synchronized(pendingViews) {
                     if(pendingViews.isEmpty()) {
                        return false;
                     }

                     Object request;
                     // pendingViews can hold either type, so the request's class decides which
                     // current field is set.
                     if((request = pendingViews.firstElement()) instanceof NamedImage) {
                        currentImage = (NamedImage)request;
                     } else if(request instanceof Slot) {
                        currentView = (Slot)request;
                     }

                     pendingViews.removeElementAt(0);
                     break dequeued;
                  }
               }

               currentImage = (NamedImage)pendingImages.firstElement();
               pendingImages.removeElementAt(0);
            }
         }

         String url = null;
         boolean proxied = false;
         boolean useCache = true;
         // Images go through toFullUrl, are proxied and use the cache as the entry's enabled flag
         // says; views are unproxied and always use it.
         if(currentImage != null) {
            url = toFullUrl(currentImage.getName());
            proxied = true;
            useCache = currentImage.getEnabled();
         } else if(currentView != null) {
            url = objViewUrl + currentView.getId();
         }

         // The URL and proxy flag are set before the start call, and busy is set only once the
         // request is handed over.
         store.sendText(url);
         store.setProxied(proxied);
         store.startWithCache(useCache);
         busy = true;
         return true;
      }
   }

   /**
    * Empties only pendingImages, dropping each entry's cached placeholder; pendingViews is
    * untouched.
    */
   public static void cancelPending() {
      synchronized(cache) {
         synchronized(pendingImages) {
            while(!pendingImages.isEmpty()) {
               NamedImage entry;
               String name = (entry = (NamedImage)pendingImages.firstElement()).getName();
               // For the request in flight, store.flushPending is called, but currentImage stays
               // set until handleDownload runs.
               if(currentImage != null && currentImage.getName().equals(name)) {
                  store.flushPending();
               }

               removeImage(name);
               pendingImages.removeElementAt(0);
            }

         }
      }
   }

   /**
    * Checks only the cache, under the full name and then the shortened one; ImageStore is not
    * consulted.
    */
   public static boolean containsImage(String name) {
      String key = "img_" + name;
      boolean found;
      synchronized(cache) {
         if(!(found = cache.containsKey(key))) {
            String shortKey = "img_" + shortenUrl(name);
            found = cache.containsKey(shortKey);
         }
      }

      return found;
   }

   /**
    * Must be polled: nothing else ends a download or starts the next one. Returns true only if a
    * new request began.
    */
   public static boolean handleDownload() {
      boolean started;
      if(busy && store.getBytesSent()) {
         byte[] data;
         // With no data the request still ends, and an image entry keeps its placeholder and type
         // 3.
         if((data = store.takeData()) != null) {
            if(currentImage != null) {
               try {
                  Image image = Image.createImage(data, 0, data.length);
                  currentImage.setImage(image);
                  currentImage.setType(4);
                  if(currentImage.getVisible()) {
                     // Saved under the shortened name, the key that lookups with fromStore try
                     // second.
                     ImageStore.storeImage(shortenUrl(currentImage.getName()), data);
                  }
               } catch (IllegalArgumentException e) {
                  ;
               }
            } else if(currentView != null) {
               currentView.setData(data);
            }
         }

         // Same lock as processNextRequest, so clearing busy and starting the next request cannot
         // interleave with another start.
         synchronized(ah.class) {
            busy = false;
            currentImage = null;
            currentView = null;
            started = processNextRequest();
         }
      } else {
         started = false;
      }

      return started;
   }

   // Strips the host and the server_pics/ prefix and ".png" suffix from an image URL.
   private static String shortenUrl(String url) {
      String result = url;
      String marker = "gamehost.example/";
      int hostIndex;
      if((hostIndex = url.indexOf(marker)) >= 0) {
         result = url.substring(hostIndex + marker.length());
      }

      marker = "server_pics/";
      int picsIndex;
      // This second search runs on the original url, so when server_pics/ is found its result
      // replaces the first; a name ending otherwise keeps its suffix ("server_pics/ship.jpg" gives
      // "ship.jpg"), and a name with neither marker comes back unchanged.
      if((picsIndex = url.indexOf(marker)) >= 0 && (result = url.substring(picsIndex + marker.length())).endsWith(".png")) {
         result = result.substring(0, result.length() - 4);
      }

      return result;
   }

   /**
    * Whatever withIds is passed, ids are read, images go into the cache and progress frames
    * advance.
    */
   public static Image[] loadImagesFromResource(String path, boolean withIds) {
      withIds = true;
      InputStream in = CalraRel.getResourceAsStream(instance.getClass(), path, "ah");
      DataInputStream stream = new DataInputStream(in);
      return readImagesInto(stream, withIds, cache, true);
   }

   /**
    * Whatever withIds is passed, ids are not read; images are returned only, with no caching and
    * no progress.
    */
   public static Image[] loadImagesNoCache(String path, boolean withIds) {
      InputStream in = CalraRel.getResourceAsStream(instance.getClass(), path, "ah");
      DataInputStream stream = new DataInputStream(in);
      withIds = false;
      return readImagesInto(stream, withIds, null, false);
   }

   /**
    * Uses the layout of readImages, and the finally block closes the stream even if readImages
    * throws.
    */
   public static Image[] loadImages(String path) {
      InputStream in = CalraRel.getResourceAsStream(instance.getClass(), path, "ah");
      DataInputStream stream = new DataInputStream(in);
      try {
         return readImages(stream);
      } finally {
         try {
            stream.close();
         } catch (IOException e) {
            ;
         }
      }
   }

   // Stream layout: image count, then for each image an optional id, its size and its bytes.
   private static Image[] readImagesInto(DataInputStream stream, boolean withIds, Hashtable target, boolean showProgress) {
      // Both flags are read once, so one load treats all its images the same.
      boolean unlocked = GameScreen.isUnlocked();
      boolean inGame = GameScreen.isInGame();
      Image[] images = null;

      try {
         int count;
         // If the count cannot be read the result is null; if a later read fails, the rest of the
         // array stays null.
         images = new Image[count = stream.readInt()];
         if(showProgress) {
            GameScreen.setFrameLimit(count);
         }

         for(int i = 0; i < count; ++i) {
            int id;
            if(withIds) {
               id = stream.readInt();
            } else {
               id = -1;
            }

            int size = stream.readInt();
            // Images at indexes 7, 17, 27 and so on multiply their size into
            // GameScreen.decodeMultiplier.
            if(i % 10 == 7) {
               GameScreen.decodeMultiplier *= (long)size;
            }

            boolean inJarRange = false;
            // Covers ids 2 through 102, which takes in what getBodyEntry (2 to 52) and
            // getHeadEntry (54 to 102) map to, plus 53.
            if(id >= 2 && id < 53 || id == 53 || id >= 54 && id < 103) {
               inJarRange = true;
            }

            String key;
            byte[] bytes;
            if(inJarRange) {
               // Unlocked: the raw bytes go to ImageStore for lookups made in game; images[i]
               // stays null and nothing is cached.
               if(unlocked) {
                  bytes = new byte[size];
                  stream.readFully(bytes, 0, size);
                  ImageStore.storeImage("img_jar_" + id, bytes);
               } else if(!inGame) {
                  if(id >= 0) {
                     key = String.valueOf(id);
                  } else {
                     key = "unknown";
                  }

                  bytes = new byte[size];
                  stream.readFully(bytes, 0, size);
                  images[i] = Image.createImage(bytes, 0, size);
                  NamedImage entry = new NamedImage(key, images[i], 1);
                  target.put("img_" + key, entry);
               } else {
                  // Locked and in game: the bytes are skipped and images[i] stays null.
                  stream.skip((long)size);
               }
            } else {
               bytes = new byte[size];
               stream.readFully(bytes, 0, size);
               images[i] = Image.createImage(bytes, 0, size);
               if(target != null) {
                  if(id >= 0) {
                     key = String.valueOf(id);
                  } else {
                     key = "unknown";
                  }

                  NamedImage entry = new NamedImage(key, images[i], 1);
                  target.put("img_" + key, entry);
               }
            }

            if(showProgress) {
               GameScreen.advanceFrame(1);
               GameScreen.repaintNow();
            }
         }
      } catch (IOException e) {
         ;
      }

      try {
         stream.close();
      } catch (IOException e) {
         ;
      }

      // Remade after every load; the placeholder lookup comes last so id 158, if it was in this
      // stream, is already cached.
      placeholderImage = Image.createImage(1, 1);
      placeholderView = getImage(placeholderSlot);
      return images;
   }

   /**
    * Layout differs from readImagesInto: count, then every size, then all the bytes. The stream is
    * left open.
    */
   public static Image[] readImages(DataInputStream stream) {
      Image[] images = null;

      try {
         int count;
         images = new Image[count = stream.readInt()];
         int[] sizes = new int[count];

         int i;
         for(i = 0; i < count; ++i) {
            sizes[i] = stream.readInt();
         }

         for(i = 0; i < count; ++i) {
            byte[] bytes = new byte[sizes[i]];
            stream.read(bytes, 0, sizes[i]);
            images[i] = Image.createImage(bytes, 0, sizes[i]);
         }
      } catch (IOException e) {
         ;
      }

      return images;
   }

   /**
    * Reads the sizes, skips the entries before index and decodes the next one; an index of 0 or
    * below gives the first image, one at or past count gives null. The stream is left open.
    */
   public static Image readImage(DataInputStream stream, int index) {
      Image image = null;

      try {
         int count;
         int[] sizes = new int[count = stream.readInt()];

         int i;
         for(i = 0; i < count; ++i) {
            sizes[i] = stream.readInt();
         }

         for(i = 0; i < count; ++i) {
            if(i >= index) {
               byte[] bytes = new byte[sizes[i]];
               stream.read(bytes, 0, sizes[i]);
               image = Image.createImage(bytes, 0, sizes[i]);
               break;
            }

            stream.skipBytes(sizes[i]);
         }
      } catch (IOException e) {
         ;
      }

      return image;
   }

   /**
    * headSlot (156) is looked up in the cache only, with no store or download.
    */
   public static NamedImage getHeadEntry(int id) {
      if(id == headSlot) {
         return getEntry(id, false, false);
      } else {
         if(id > 0 && id <= 49) {
            // Head ids 1 to 49 map to 54 to 102: 1 gives 54, 49 gives 102; other ids are used as
            // they are.
            id = id + 54 - 1;
         } else {
            Midlet.sout("non-std head");
         }

         return getEntry(id, true, true);
      }
   }

   /**
    * bodySlot (157) is looked up in the cache only, with no store or download.
    */
   public static NamedImage getBodyEntry(int id) {
      if(id == bodySlot) {
         return getEntry(id, false, false);
      } else {
         if(id > 0 && id <= 51) {
            // Body ids 1 to 51 map to 2 to 52: 1 gives 2, 51 gives 52.
            id = id + 2 - 1;
         } else {
            Midlet.sout("non-std body");
         }

         return getEntry(id, true, true);
      }
   }

   /**
    * Before the first resource load placeholderImage is still null.
    */
   public static void setPlaceholder(NamedImage entry, int unused) {
      if(entry != null) {
         entry.setImage(placeholderImage);
      }
   }

   /**
    * Icons 0 to 7 use ids 159 to 166; other numbers, or an icon not in the cache or ImageStore,
    * draw nothing.
    */
   public static void drawIcon(Graphics graphics, int x, int y, int anchor, int icon) {
      if(icon >= 0 && icon <= 7) {
         Image image;
         if((image = getImage(iconBaseSlot + icon)) == null) {
            return;
         }

         graphics.drawImage(image, x, y, anchor);
      }
   }

   /**
    * "ship" becomes "ship.png" and then gets the server_pics base; shortenUrl of that gives "ship"
    * again.
    */
   public static String toFullUrl(String name) {
      if(name.indexOf(".") < 0) {
         name = name + ".png";
      }

      if(!name.startsWith("http://")) {
         name = serverPicsUrl + name;
      }

      return name;
   }

   /**
    * Repeats the static initializer, giving the same ids and a new empty cache, queues and
    * HttpTask.
    */
   public static void staticClinitSuperClone() {
      CalraRel.classLoaded("ah");
      slotCounter = 103;
      slotCounter = 103 + 1;
      firstSlot = 103;
      secondSlot = slotCounter++;
      thirdSlot = slotCounter++;
      int next = (slotCounter = (slotCounter = (slotCounter = (slotCounter = (slotCounter = (slotCounter = (slotCounter = (slotCounter = ++slotCounter + 1) + 1) + 1) + 1) + 1) + 1) + 1) + 1) + 1;
      slotCounter = next;
      slotCounter = next + 1;
      fourthSlot = next;
      fifthSlot = slotCounter++;
      next = (slotCounter = (slotCounter = (slotCounter = (slotCounter = (slotCounter = (slotCounter = (slotCounter = (slotCounter = (slotCounter = (slotCounter = ++slotCounter + 1) + 1) + 1) + 1) + 1) + 1) + 1) + 1) + 1) + 1) + 1;
      slotCounter = next;
      slotCounter = next + 1;
      sixthSlot = next;
      next = (slotCounter = (slotCounter = ++slotCounter + 1) + 1) + 1;
      slotCounter = next;
      slotCounter = next + 1;
      seventhSlot = next;
      eighthSlot = slotCounter++;
      next = (slotCounter = (slotCounter = ++slotCounter + 1) + 1) + 1;
      slotCounter = next;
      slotCounter = next + 1;
      ninthSlot = next;
      next = (slotCounter = (slotCounter = ++slotCounter + 1) + 1) + 1;
      slotCounter = next;
      slotCounter = next + 1;
      tenthSlot = next;
      eleventhSlot = slotCounter++;
      twelfthSlot = slotCounter++;
      thirteenthSlot = slotCounter++;
      fourteenthSlot = slotCounter++;
      fifteenthSlot = slotCounter++;
      sixteenthSlot = slotCounter++;
      seventeenthSlot = slotCounter++;
      eighteenthSlot = slotCounter++;
      nineteenthSlot = slotCounter++;
      headSlot = slotCounter++;
      bodySlot = slotCounter++;
      placeholderSlot = slotCounter++;
      iconBaseSlot = slotCounter;
      cache = new Hashtable();
      pendingViews = new Vector();
      pendingImages = new Vector();
      store = new HttpTask();
      serverPicsUrl = "http://media.gamehost.example/server_pics/";
      objViewUrl = "http://media.gamehost.example/services/obj_scripts/get_obj_view.php?id=";
   }

   /**
    * Slot id fields keep their values; with cache null, lookups throw NullPointerException until
    * staticClinitSuperClone runs.
    */
   public static void staticSuperCleaningRoutine() {
      instance = null;
      slotCounter = 0;
      iconBaseSlot = 0;
      cache = null;
      pendingViews = null;
      pendingImages = null;
      busy = false;
      store = null;
      currentImage = null;
      currentView = null;
      serverPicsUrl = null;
      objViewUrl = null;
      placeholderImage = null;
      placeholderView = null;
   }
}

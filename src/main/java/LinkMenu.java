/*
 * Prepares and opens a set of external links, each shown on its own panel. getLinks splits a
 * resource string into link entries and fills in missing query parameters. buildPanels then keeps
 * the non-null URLs in order and builds one laid-out Menu per link. It also builds an opening
 * panel and a failure panel, and stores everything in static fields. run opens whatever is in url,
 * so url must be assigned before the Runnable starts; it reports failure only by setting
 * pendingState to -1.
 */
import javax.microedition.lcdui.Image;

public final class LinkMenu implements Runnable {
   /**
    * Number of non-null URLs given to buildPanels, and so the length of links and panels.
    */
   static int linkCount;
   static String[] links;
   static String url;
   static Menu openingPanel;
   static int selectedIndex;
   static int counter;
   static Menu[] panels;
   /**
    * Set to -1 by run when the link cannot be opened.
    */
   static int pendingState;
   static Menu failedPanel;
   static Menu currentPanel;
   public static int total;
   static int itemHeight;
   static Image arrowLeft;
   static Image arrowRight;
   static int[][] cells;

   public final void run() {
      if (!AppHost.openLink(url)) {
         pendingState = -1;
      }
   }

   public static String[] getLinks() {
      String data;
      // A missing resource string yields a one-entry array holding "none" instead of null.
      if ((data = Resources.getString(5)) == null) {
         return new String[]{"none"};
      } else {
         int count = 0;

         // entries are separated by "!.!"
         int end;
         // The first pass only counts entries: "a!.!b" gives 2. A trailing separator adds nothing,
         // so "a!.!" gives 1.
         for(int pos = 0; pos < data.length(); pos = end + "!.!".length()) {
            ++count;
            if ((end = data.indexOf("!.!", pos)) == -1) {
               break;
            }
         }

         String[] result = new String[count];
         int next = 0;
         String language = Resources.getText(196);

         for(int i = 0; i < count; ++i) {
            int start;
            if ((next = data.indexOf("!.!", start = next)) == -1) {
               next = data.length();
            }

            String entry;
            // An empty segment between two adjacent separators becomes "nolink". An entry of
            // "none" becomes null, which buildPanels skips.
            if (start < next) {
               if ("none".equals(entry = data.substring(start, next))) {
                  result[i] = null;
               } else if ("nolink".equals(entry)) {
                  result[i] = "nolink";
               } else {
                  // Each parameter is appended with a leading "&" only when its key is absent, so
                  // an entry that already carries a parameter keeps its own value.
                  if (entry.indexOf("aid=") == -1) {
                     entry = (new StringBuffer()).append(entry).append("&aid=YOUR_APP_ID").toString();
                  }

                  if (entry.indexOf("clk=") == -1) {
                     entry = (new StringBuffer()).append(entry).append("&clk=0").toString();
                  }

                  if (entry.indexOf("car=") == -1) {
                     entry = (new StringBuffer()).append(entry).append("&car=").append(Resources.getString(2)).toString();
                  }

                  if (entry.indexOf("lng") == -1) {
                     entry = (new StringBuffer()).append(entry).append("&lng=").append(language).toString();
                  }

                  result[i] = entry;
               }
            } else {
               result[i] = "nolink";
            }

            next += "!.!".length();
         }

         return result;
      }
   }

   /**
    * titleIds, iconIds, textIds, imageIds and urls are read as parallel arrays indexed alike, so
    * each needs at least as many elements as titleIds. Only the null checks on urls decide which
    * indices become panels.
    */
   public static void buildPanels(int[] titleIds, int[] iconIds, int[] textIds, int[] imageIds, String[] urls, int x, int y) {
      String[] titles = new String[titleIds.length];
      Image[] icons = new Image[titles.length];
      String[] texts = new String[titles.length];
      Image[] images = new Image[titles.length];

      for(int i = 0; i < titles.length; ++i) {
         titles[i] = Resources.getText(titleIds[i]);
         icons[i] = Resources.getImage(iconIds[i]);
         texts[i] = Resources.getText(textIds[i]);
         images[i] = Resources.getImage(imageIds[i]);
      }

      links = urls;
      linkCount = 0;

      for(int i = 0; i < urls.length; ++i) {
         if (urls[i] != null) {
            ++linkCount;
         }
      }

      itemHeight = 34;
      int arrowsWidth = 0;
      // With zero or one link the arrows are not loaded and panels use the full width. Otherwise
      // both arrow widths plus 10 pixels are reserved.
      if (linkCount > 1) {
         arrowLeft = Resources.getImage(65596);
         arrowRight = Resources.getImage(65597);
         arrowsWidth = arrowLeft.getWidth() + arrowRight.getWidth() + 10;
      }

      links = new String[linkCount];
      panels = new Menu[linkCount];
      int slot = 0;

      // slot compacts the links. With urls {a, null, b}, a goes to slot 0 and b to slot 1, each
      // with the title, icon, text and image of its own index.
      for(int i = 0; i < urls.length; ++i) {
         if (urls[i] != null) {
            links[slot] = urls[i];
            Image icon = null;
            Image image;
            int imageFlag = 0;
            if (icons[i] != null) {
               icon = icons[i];
            }

            String title = null;
            if (titles[i] != null) {
               title = titles[i];
            }

            image = null;
            if (images[i] != null) {
               image = images[i];
               imageFlag = 1;
            }

            String text = null;
            if (texts[i] != null) {
               text = (new StringBuffer()).append(texts[i]).append(Resources.getSuffix(2)).toString();
            }

            Menu panel;
            (panel = new Menu()).init(1, 2, imageFlag);
            panel.addItem(title, icon, 1);
            if (image != null) {
               panel.addLine(0, 1, null, new Image[]{image}, 0);
               panel.addLine(1, 1, text, null, 0);
            } else {
               panel.addLine(0, 1, text, null, 0);
            }

            panel.rowHeights[0] = 34;
            panel.rowHeights[1] = 5;
            // leave room for the navigation arrows
            panel.layout(Renderer.getWidth() - arrowsWidth, Renderer.getHeight(), false);
            panels[slot++] = panel;
         }
      }

      // The opening and failure panels share one caption and differ only in body text. They are
      // laid out at full width because they show no arrows.
      String caption = Resources.getText(44);
      (openingPanel = new Menu()).init(1, 1, 0);
      openingPanel.addItem(caption, null, 1);
      openingPanel.addLine(0, 1, Resources.getText(197), null, 0);
      openingPanel.rowHeights[0] = 1;
      openingPanel.layout(Renderer.getWidth(), Renderer.getHeight(), false);
      (failedPanel = new Menu()).init(1, 1, 0);
      failedPanel.addItem(caption, null, 1);
      failedPanel.addLine(0, 1, Resources.getText(198), null, 0);
      failedPanel.rowHeights[0] = 1;
      failedPanel.layout(Renderer.getWidth(), Renderer.getHeight(), false);
   }
}

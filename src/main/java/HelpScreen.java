/*
 * Word-wraps the help and credit text into lines that fit the screen once, on entry, and shows
 * them a page at a time. enter builds the line list and the page counts that paintLayer and onKey
 * read. paintLayer draws the current page above a page-number bar, and onKey moves between pages
 * or returns to the main menu. Any exception raised while wrapping is kept in errorMessage for the
 * fallback in paintLayer.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class HelpScreen extends Screen
{
  // Text Width measurements
  int lineCount;
  int linesPerPage;
  int pageIndex;
  int pageCount;
  int lineSpacing;

  // The text data
  Vector wrappedLines;
  String errorMessage = "";
  BitmapFont font = null;

  public void enter(Object arg)
  {
    finished = true;

    wrappedLines = new Vector(10,10);

    try
    {
      font = Background.font;

      String word;
      int charsThisLine = 0;

      StringBuffer fullText = new StringBuffer();
      for (int i = 0; i < TextResources.helpLines.length; i++) {
        fullText.append(TextResources.helpLines[i]);
        fullText.append("\n");
      }
      // Each help line ends with a newline, but the credit lines are joined with no trailing
      // newline, so the text ends on the last credit word.
      for (int i = 0; i < TextResources.creditLines.length; i++) {
        fullText.append(TextResources.creditLines[i]);
        if (i < TextResources.creditLines.length - 1) {
          fullText.append("\n");
        }
      }
      
      // The line width is counted in characters at a fixed advance each: 176 pixels with a leading
      // of 8 allow 22 characters.
      int charsPerLine = bluelava.getScreenWidth() / font.getLeading();

      // Build word-wrapped text in one call
      word = "";
      boolean quit = false;
      int next = 0;
      while (quit == false)
      {
        boolean paragraphEnd = false;
        boolean lineEnd = true;
        // A word that did not fit on the previous line starts this one
        StringBuffer line = new StringBuffer(word);
        // The carried word already counts against the limit.
        charsThisLine = line.length();

        while (lineEnd == true)
        {
          word = "";
          int wordLength = 0;
          char c = '-';
          do
          {
            try
            {
              // Reading past the end throws IndexOutOfBoundsException, which is how the end of the
              // text is found; it ends both loops.
              c = fullText.charAt(next++);
              c = Character.toUpperCase(c);
            } catch (IndexOutOfBoundsException e)
            {
              lineEnd = false;
              quit = true;
              break;
            }
            // The newline itself is not stored, and the partial word read so far is still tried on
            // this line.
            if (c == '\n')
            {
              lineEnd = false;
              paragraphEnd = true;
              break;
            }
            // The word keeps its trailing space and wordLength counts it. With 22 characters
            // allowed and 17 used, "HELLO " (6) moves to the next line.
            word += c;
            wordLength++;
          } while (c != ' ');

          // Stop here if the line can't be joined (it starts the next line)
          if ((charsThisLine + wordLength) > charsPerLine)
          {
            break;
          }
          else
          {
            line.append(word);
            charsThisLine += wordLength;
            word = "";
          }
        }

        // A line is stored even when empty. A blank source line, or a first word longer than
        // charsPerLine, gives an empty entry, and such a word then starts the next line alone.
        wrappedLines.addElement(line.toString());
        //At the end of a paragraph or of the text, put a pending word on its own line
        if (paragraphEnd == true || quit == true)
          if (!word.equals("")) { // Last word?
            wrappedLines.addElement(word);
            word = "";
            charsThisLine = 0;
          }
          else {
            charsThisLine = 0;
          }
      }

      wrappedLines.trimToSize();

      lineCount = wrappedLines.size();
      lineSpacing = 9;
      // A height of 208 gives (208-16)/9 = 21 lines per page. 45 lines then need 45/21 = 2 full
      // pages plus one for the remainder, so 3.
      linesPerPage = (bluelava.getScreenHeight() - 16) / lineSpacing;
      pageIndex = 0;
      pageCount = lineCount / linesPerPage;
      if (linesPerPage * pageCount < lineCount)
        pageCount++;
    }
    catch(Exception e) {
      errorMessage = e.getMessage();
    }
  }

  public void dispose() {
    wrappedLines = null;
  }

  /**
   * Codes 1, 3 and 12 go back a page. Codes 2, 4, 5, 15 and 18 go forward, or leave from the last
   * page. Codes 20, 21, 23, 25 and 26 leave at once. Every code returns true.
   */
  public boolean onKey(int code) {
    switch (code) {
      case 1:
      case 3:
      case 12:
        if (pageIndex > 0) {
          pageIndex--;
          bluelava.repaintNow();
        }
        break;

      case 2:
      case 4:
      case 5:
      case 15:
      case 18:
        if (pageIndex < pageCount - 1) {
          pageIndex++;
          bluelava.repaintNow();
        }
        else {
          bluelava.setScreen("mainmenu", null);
        }
        break;

      case 20:
      case 21:
      case 23:
      case 25:
      case 26:
        bluelava.setScreen("mainmenu", null);
        break;
    }
    return true;
  }

  public void paintLayer(Graphics graphics, boolean focussed) {
    try
      {
        int width = bluelava.getScreenWidth();
        int barHeight = font.getBaseline() + 1;
        int barY = bluelava.getScreenHeight() - barHeight;

        graphics.setClip(0, 0, bluelava.getScreenWidth(), bluelava.getScreenHeight());
        graphics.setColor(0, 0, 0);
        // Only the area above the bar is cleared; the bar is painted over afterwards.
        graphics.fillRect(0, 0, width, barY); //clear the text area

        // Limit the last page to the available lines
        int fromIndex = pageIndex * linesPerPage;
        // With 21 lines per page and 45 lines, page 3 shows indices 42 to 44.
        int toIndex = fromIndex + linesPerPage;
        if (toIndex > lineCount)
          toIndex = lineCount;

        int textYpos = 4;

        // Draw this page of text
        graphics.setColor(0xFFFFFF);
        for (int i = fromIndex; i < toIndex; i++)
        {
          String text = (String)wrappedLines.elementAt(i);
          font.drawString(graphics, text, 0, textYpos, 0);
          textYpos += lineSpacing;
        }

        graphics.setColor(0,0,0x80);
        graphics.fillRect(0,barY,width,barHeight);

        // Draw the page count in the bottom bar
        font.drawString(graphics, ""+(pageIndex+1)+"/"+pageCount, width/2, barY, Graphics.HCENTER);
      }
      catch(Exception e)
      {
        // The fallback shows the stored wrap error and the number of lines built.
        font.drawString(graphics, errorMessage.toUpperCase(), 0, 0, 0);
        font.drawString(graphics, ""+wrappedLines.size(), 0, 15, 0);
      }
  }
}

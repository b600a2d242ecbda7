// Stand-in for the host server's API (not the real one): splits a text into pages of lines.
package org.bukkit.util;

import java.util.ArrayList;
import java.util.List;

public class ChatPaginator {

    /** The page of the text's lines, each cut at lineLength, pageHeight lines a page. */
    public static ChatPage paginate(String text, int pageNumber, int lineLength, int pageHeight) {
        List<String> lines = new ArrayList<>();
        for (String line : text.split("\n", -1)) {
            // Lines are cut at exactly lineLength characters, whereas Bukkit wraps at spaces and
            // carries colour codes onto the next line.
            for (; line.length() > lineLength; line = line.substring(lineLength))
                lines.add(line.substring(0, lineLength));
            lines.add(line);
        }
        int totalPages = (lines.size() + pageHeight - 1) / pageHeight;
        int page = Math.max(1, Math.min(pageNumber, totalPages));
        int from = (page - 1) * pageHeight;
        List<String> shown = lines.subList(from, Math.min(from + pageHeight, lines.size()));
        return new ChatPage(shown.toArray(new String[0]), page, totalPages);
    }

    public static class ChatPage {

        private final String[] lines;
        private final int pageNumber;
        private final int totalPages;

        ChatPage(String[] lines, int pageNumber, int totalPages) {
            this.lines = lines;
            this.pageNumber = pageNumber;
            this.totalPages = totalPages;
        }

        public String[] getLines() {
            return lines;
        }

        public int getPageNumber() {
            return pageNumber;
        }

        public int getTotalPages() {
            return totalPages;
        }
    }
}

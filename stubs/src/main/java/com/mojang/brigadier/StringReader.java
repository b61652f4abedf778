/* Plain stand-in for the host, written from the mod's callers: a cursor over a command line that argument types read from. */
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * Unlike Brigadier's StringReader, this one implements no ImmutableStringReader and has no
 * getTotalLength, getRemainingLength, peek(int), readFloat or readStringUntil, so code calling
 * those will not compile against it.
 */
public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) { this.string = string; }
    public StringReader(StringReader other) { this.string = other.string; this.cursor = other.cursor; }

    public String getString() { return string; }
    public int getCursor() { return cursor; }
    public void setCursor(int cursor) { this.cursor = cursor; }
    public String getRemaining() { return string.substring(cursor); }
    public boolean canRead(int length) { return cursor + length <= string.length(); }
    public boolean canRead() { return canRead(1); }
    public char peek() { return string.charAt(cursor); }
    public char read() { return string.charAt(cursor++); }
    public void skip() { cursor++; }
    public void skipWhitespace() { while (canRead() && Character.isWhitespace(peek())) skip(); }

    public static boolean isAllowedInUnquotedString(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c == '_' || c == '-' || c == '.' || c == '+';
    }

    /**
     * Accepts any Character.isDigit character, where Brigadier accepts only '0' to '9', '.' and
     * '-'; since Integer.parseInt and Long.parseLong also take Unicode digits, an Arabic-Indic
     * number reads as an int here but fails in Brigadier.
     */
    private String readNumber(String kind) throws CommandSyntaxException {
        int start = cursor;
        while (canRead() && (Character.isDigit(peek()) || peek() == '.' || peek() == '-')) skip();
        if (start == cursor) throw CommandSyntaxException.at(this, "Expected " + kind);
        return string.substring(start, cursor);
    }

    public int readInt() throws CommandSyntaxException {
        int start = cursor;
        String s = readNumber("integer");
        try { return Integer.parseInt(s); } catch (NumberFormatException e) { cursor = start; throw CommandSyntaxException.at(this, "Invalid integer '" + s + "'"); }
    }

    public long readLong() throws CommandSyntaxException {
        int start = cursor;
        String s = readNumber("long");
        try { return Long.parseLong(s); } catch (NumberFormatException e) { cursor = start; throw CommandSyntaxException.at(this, "Invalid long '" + s + "'"); }
    }

    public double readDouble() throws CommandSyntaxException {
        int start = cursor;
        String s = readNumber("double");
        try { return Double.parseDouble(s); } catch (NumberFormatException e) { cursor = start; throw CommandSyntaxException.at(this, "Invalid double '" + s + "'"); }
    }

    public boolean readBoolean() throws CommandSyntaxException {
        int start = cursor;
        String s = readString();
        if (s.isEmpty()) throw CommandSyntaxException.at(this, "Expected bool");
        if (s.equals("true")) return true;
        if (s.equals("false")) return false;
        cursor = start;
        throw CommandSyntaxException.at(this, "Invalid bool, expected true or false but found '" + s + "'");
    }

    public String readUnquotedString() {
        int start = cursor;
        while (canRead() && isAllowedInUnquotedString(peek())) skip();
        return string.substring(start, cursor);
    }

    public String readQuotedString() throws CommandSyntaxException {
        if (!canRead()) return "";
        char quote = peek();
        if (quote != '"' && quote != '\'') throw CommandSyntaxException.at(this, "Expected quote to start a string");
        skip();
        StringBuilder out = new StringBuilder();
        boolean escaped = false;
        while (canRead()) {
            char c = read();
            if (escaped) {
                if (c != quote && c != '\\') { cursor--; throw CommandSyntaxException.at(this, "Invalid escape sequence '" + c + "' in quoted string"); }
                out.append(c);
                escaped = false;
            } else if (c == '\\') {
                escaped = true;
            } else if (c == quote) {
                return out.toString();
            } else {
                out.append(c);
            }
        }
        throw CommandSyntaxException.at(this, "Unclosed quoted string");
    }

    public String readString() throws CommandSyntaxException {
        return canRead() && (peek() == '"' || peek() == '\'') ? readQuotedString() : readUnquotedString();
    }

    public void expect(char c) throws CommandSyntaxException {
        if (!canRead() || peek() != c) throw CommandSyntaxException.at(this, "Expected '" + c + "'");
        skip();
    }
}

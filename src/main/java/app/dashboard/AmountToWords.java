package app.dashboard;

/** Writes a rupee amount in words with Indian grouping (crore, lakh, thousand, hundred). */
public class AmountToWords {
    private static final String[] UNITS = {"", "One", "Two", "Three", "Four", "Five", "Six", "Seven",
            "Eight", "Nine", "Ten", "Eleven", "Twelve", "Thirteen", "Fourteen", "Fifteen", "Sixteen",
            "Seventeen", "Eighteen", "Nineteen"};
    private static final String[] TENS = {"", "", "Twenty", "Thirty", "Forty", "Fifty", "Sixty",
            "Seventy", "Eighty", "Ninety"};

    /** Converts the whole rupees before the first dot; text that is not a number throws. */
    public static String convert(String amount) {
        // Only the text before the first dot counts, so " 1250.75 " gives 1250. Text that is not a
        // number throws NumberFormatException.
        long rupees = Long.parseLong(amount.trim().split("\\.")[0]);
        if (rupees == 0) {
            return "Zero";
        }
        // For 12345678 the groups are 1 crore, 23 lakh, 45 thousand, 6 hundred and 78. The crore
        // group is not reduced mod 100.
        return (group(rupees / 10000000, " Crore ") + group(rupees / 100000 % 100, " Lakh ")
                + group(rupees / 1000 % 100, " Thousand ") + group(rupees / 100 % 10, " Hundred ")
                + group(rupees % 100, "")).trim();
    }

    private static String group(long n, String name) {
        if (n == 0) {
            return "";
        }
        // Crores above 99 are themselves written in words, so 150 crore gives "One Hundred Fifty
        // Crore".
        if (n >= 100) {
            return convert(String.valueOf(n)) + name;
        }
        // With 40 the unit is empty, and trim leaves "Forty".
        return (n < 20 ? UNITS[(int) n] : (TENS[(int) n / 10] + " " + UNITS[(int) n % 10]).trim()) + name;
    }
}

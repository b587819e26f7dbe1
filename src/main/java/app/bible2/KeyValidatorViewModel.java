package app.bible2;

import androidx.lifecycle.ViewModel;

/**
 * [KeyValidatorViewModel] checks a key against a checksum.
 */
public final class KeyValidatorViewModel extends ViewModel
{
    /**
     * Checks the first five characters of a key against a checksum made of each index character
     * followed by the last two digits of the matching key character's code. The key characters
     * are tried as typed, in lower case, in upper case and capitalized.
     * @param key         key to check (at least 5 characters)
     * @param checksum    checksum to match (15 characters)
     * @param index       characters placed before each code (5 characters)
     * @return true if one of the variants matches the checksum, false otherwise
     */
    public boolean isValidKey(String key,String checksum,String index)
    {
        // Only the first five key characters count, and anything after them is ignored.
        int length = key.length();
        if(length < 5) {
            return false;
        }
        if(checksum.length() != 15) {
            return false;
        }
        if(index.length() != 5) {
            return false;
        }

        boolean valid;
        String sequence;

        sequence = "";
        // Each group is an index character plus the last two decimal digits of the key character's
        // code. Index 'x' with 'A' (65) gives "x65", and with 'z' (122) gives "x22". Five groups
        // of three make the 15-character checksum. A code below 10 has one digit, and substring
        // then throws.
        for(int j = 0; j < 5; ++j) {
            sequence += index.charAt(j);
            String code = Integer.toString(key.charAt(j));
            sequence += code.substring(code.length() - 2);
        }
        valid = checksum.contentEquals(sequence);

        // Variants are tried in order and stop at the first match.
        if(!valid) {
            sequence = "";
            for(int j = 0; j < 5; ++j) {
                sequence += index.charAt(j);
                char letter = key.charAt(j);
                String code = Integer.toString(Character.toLowerCase(letter));
                sequence += code.substring(code.length() - 2);
            }
            valid = checksum.contentEquals(sequence);
        }

        if(!valid) {
            sequence = "";
            for(int j = 0; j < 5; ++j) {
                sequence += index.charAt(j);
                char letter = key.charAt(j);
                String code = Integer.toString(Character.toUpperCase(letter));
                sequence += code.substring(code.length() - 2);
            }
            valid = checksum.contentEquals(sequence);
        }

        if(!valid) {
            sequence = "";
            for(int j = 0; j < 5; ++j) {
                sequence += index.charAt(j);
                char letter = key.charAt(j);
                // First character in upper case, the rest in lower case.
                int code = (j == 0) ? Character.toUpperCase(letter) : Character.toLowerCase(letter);
                String value = Integer.toString(code);
                sequence += value.substring(value.length() - 2);
            }
            valid = checksum.contentEquals(sequence);
        }

        return valid;
    }
}

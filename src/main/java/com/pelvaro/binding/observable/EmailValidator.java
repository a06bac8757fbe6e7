package com.pelvaro.binding.observable;

import java.util.regex.Pattern;

public class EmailValidator extends ValidatedValue {
    private static final Pattern emailPattern = Pattern.compile(".+@.+\\..[a-z]+");

    @Override
    protected boolean validate(Object email) {
        return isValidEmail((String) email);
    }

    protected boolean isValidEmail(String value) {
        return value != null && ! value.isEmpty() && emailPattern.matcher(value).matches();
    }
 }

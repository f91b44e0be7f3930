/*
 * Groups three unchecked exception types, one each for photo loading, saving and sharing. Each
 * carries only a message passed to RuntimeException, so callers need not declare them.
 */
package com.dorvira.picnic.ui.photo.common;

public interface PhotoErrors {
    final class LoadException extends RuntimeException {
        public LoadException(String message) {
            super(message);
        }
    }

    final class SaveException extends RuntimeException {
        public SaveException(String message) {
            super(message);
        }
    }

    final class ShareException extends RuntimeException {
        public ShareException(String message) {
            super(message);
        }
    }
}

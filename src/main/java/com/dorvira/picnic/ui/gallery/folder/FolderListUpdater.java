package com.dorvira.picnic.ui.gallery.folder;

import com.dorvira.picnic.arch.inference.model.ImageFolder;

import java.util.List;

/**
 * 한 번에 새로운 {@link ImageFolder} 리스트 전체를 주입하여 목록을 갱신할 수 있도록 합니다.
 */
public interface FolderListUpdater {

    /**
     * @param folders 새로운 폴더 리스트
     */
    void setFolders(List<ImageFolder> folders);

}

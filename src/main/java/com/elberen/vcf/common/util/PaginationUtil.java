/*
 * Pages an in-memory list. buildPagination fills in defaults for the page number and size, counts
 * the pages and returns the requested slice with its metadata, or an empty list when the page is
 * past the end.
 */
package com.elberen.vcf.common.util;

import java.util.Collections;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.tuple.Pair;

public class PaginationUtil {

  @Data
  @Builder
  @NoArgsConstructor
  @AllArgsConstructor
  public static class PageMetadata {
    private Integer pageNumber;
    private Integer pageSize;
    private Integer totalElements;
    private Integer totalPages;
  }

  public static <T> Pair<List<T>, PageMetadata> buildPagination(List<T> list, Integer pageNumber, Integer pageSize, int defaultPageSize) {
    if (list == null) {
      throw new NullPointerException();
    }
    if (defaultPageSize < 1) {
      throw new IllegalArgumentException("Page size should be at least 1");
    }
    // Page numbers start at 1, so a null or non-positive value becomes the first page.
    if (pageNumber == null || pageNumber < 1) {
      pageNumber = 1;
    }
    if (pageSize == null || pageSize < 1) {
      pageSize = defaultPageSize;
    }

    // Ceiling division: 23 items at size 10 gives (23 + 9) / 10 = 3 pages. An empty list gives 0
    // pages, so any page number takes the empty branch.
    int totalPages = (list.size() + pageSize - 1) / pageSize;

    if (pageNumber <= totalPages) {
      int startIndex = (pageNumber - 1) * pageSize;
      int endIndex = Math.min(list.size(), pageNumber * pageSize);
      List<T> sublist = list.subList(startIndex, endIndex);
      // pageSize holds the slice's actual length, not the requested size: page 3 of 23 items at
      // size 10 reports 3.
      PageMetadata pageMetadata = PageMetadata.builder()
          .pageNumber(pageNumber)
          .pageSize(sublist.size())
          .totalElements(list.size())
          .totalPages(totalPages)
          .build();
      return Pair.of(sublist, pageMetadata);
    } else {
      PageMetadata pageMetadata = PageMetadata.builder()
          .pageNumber(pageNumber)
          .pageSize(0)
          .totalElements(list.size())
          .totalPages(totalPages)
          .build();
      return Pair.of(Collections.emptyList(), pageMetadata);
    }
  }
}

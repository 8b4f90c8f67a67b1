/*
 * The document reader's viewer for Office Open XML files (docx_viewer.html, xlsx_viewer.html,
 * pptx_viewer.html): DocumentReaderActivity loads the page, sets window.androidErrorMessage and calls
 * window.renderFromAttachmentUrl(url). The file is a zip; its parts are inflated with the WebView's
 * DecompressionStream and their text is shown: a document's paragraphs, a workbook's sheets as tables,
 * a presentation's slides. Layout, styles and pictures are not drawn.
 */
function unzip(buffer) {
  var view = new DataView(buffer), parts = {}, end = buffer.byteLength - 22;
  while (end >= 0 && view.getUint32(end, true) !== 0x06054b50) end--;
  if (end < 0) throw new Error('not a zip file');
  for (var i = 0, p = view.getUint32(end + 16, true); i < view.getUint16(end + 10, true); i++) {
    var nameLength = view.getUint16(p + 28, true), local = view.getUint32(p + 42, true);
    var name = new TextDecoder().decode(new Uint8Array(buffer, p + 46, nameLength));
    var start = local + 30 + view.getUint16(local + 26, true) + view.getUint16(local + 28, true);
    parts[name] = { method: view.getUint16(p + 10, true), data: new Uint8Array(buffer, start, view.getUint32(p + 20, true)) };
    p += 46 + nameLength + view.getUint16(p + 30, true) + view.getUint16(p + 32, true);
  }
  return parts;
}

function readPart(parts, name) {
  var part = parts[name];
  if (!part) return Promise.resolve(null);
  if (part.method === 0) return Promise.resolve(new TextDecoder().decode(part.data));
  return new Response(new Blob([part.data]).stream().pipeThrough(new DecompressionStream('deflate-raw'))).text();
}

/** The elements <tag ...>...</tag> (or <tag/>) in xml, in order. */
function elements(xml, tag) {
  return xml.match(new RegExp('<' + tag + '(?:\\s[^>]*)?(?:/>|>[\\s\\S]*?</' + tag + '>)', 'g')) || [];
}

/** The text of the <tag> elements in xml, joined, with XML's entities read. */
function text(xml, tag) {
  return elements(xml, tag).map(function (e) { return e.replace(/<[^>]*>/g, ''); }).join('')
    .replace(/&lt;/g, '<').replace(/&gt;/g, '>').replace(/&quot;/g, '"').replace(/&apos;/g, "'").replace(/&amp;/g, '&');
}

function escapeHtml(s) {
  return s.replace(/&/g, '&amp;').replace(/</g, '&lt;').replace(/>/g, '&gt;');
}

function paragraphs(xml, paragraphTag, textTag) {
  return elements(xml, paragraphTag).map(function (p) { return '<p>' + escapeHtml(text(p, textTag)) + '</p>'; }).join('');
}

var renderers = {
  docx: function (parts) {
    return readPart(parts, 'word/document.xml').then(function (xml) { return paragraphs(xml, 'w:p', 'w:t'); });
  },
  xlsx: async function (parts) {
    var shared = elements(await readPart(parts, 'xl/sharedStrings.xml') || '', 'si').map(function (si) { return text(si, 't'); });
    var names = elements(await readPart(parts, 'xl/workbook.xml'), 'sheet').map(function (s) { return (s.match(/name="([^"]*)"/) || [])[1]; });
    var html = '';
    for (var n = 1; parts['xl/worksheets/sheet' + n + '.xml']; n++) {
      html += '<h3>' + escapeHtml(names[n - 1] || String(n)) + '</h3><table>';
      elements(await readPart(parts, 'xl/worksheets/sheet' + n + '.xml'), 'row').forEach(function (row) {
        var cells = [];
        elements(row, 'c').forEach(function (c) {
          var column = ((c.match(/r="([A-Z]+)/) || [])[1] || String.fromCharCode(65 + cells.length)).split('')
            .reduce(function (sum, letter) { return sum * 26 + letter.charCodeAt(0) - 64; }, 0) - 1;
          var type = (c.match(/\st="([^"]*)"/) || [])[1];
          cells[column] = type === 's' ? shared[Number(text(c, 'v'))] : type === 'inlineStr' ? text(c, 't') : text(c, 'v');
        });
        html += '<tr>' + Array.from(cells, function (v) { return '<td>' + escapeHtml(v || '') + '</td>'; }).join('') + '</tr>';
      });
      html += '</table>';
    }
    return html;
  },
  pptx: async function (parts) {
    var html = '';
    for (var n = 1; parts['ppt/slides/slide' + n + '.xml']; n++) {
      html += '<section><h3>' + n + '</h3>' + paragraphs(await readPart(parts, 'ppt/slides/slide' + n + '.xml'), 'a:p', 'a:t') + '</section>';
    }
    return html;
  }
};

function officeViewer(type) {
  window.renderFromAttachmentUrl = function (url) {
    return fetch(url).then(function (response) { return response.arrayBuffer(); })
      .then(function (buffer) { return renderers[type](unzip(buffer)); })
      .then(function (html) { document.getElementById('document').innerHTML = html; })
      .catch(function (e) {
        if (window.Android) Android.log(String(e));
        document.getElementById('document').textContent = window.androidErrorMessage || String(e);
      });
  };
}

<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><title>Connected printers</title></head>
<body>
<h1>Connected printers</h1>
<table border="1">
    <tr><th>Serial number</th><th>Address</th><th>Product</th><th>Firmware</th><th>Status</th></tr>
    <c:forEach var="printer" items="${connectedPrinters}">
        <tr>
            <td><c:out value="${printer.serialNumber}"/></td>
            <td><c:out value="${printer.address}"/></td>
            <td><c:out value="${printer.productName}"/></td>
            <td><c:out value="${printer.firmwareVersion}"/></td>
            <td><c:out value="${printer.status}"/></td>
        </tr>
    </c:forEach>
</table>
</body>
</html>
